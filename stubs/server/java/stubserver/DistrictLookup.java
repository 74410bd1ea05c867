// Stand-in for the district search of the school district's web service (stubs/server):
// GetMatchingDistrictList finds the districts of a zip code.
package stubserver;

import java.util.Arrays;

import org.w3c.dom.Element;

final class DistrictLookup {

    static void register(StubServer server) {
        server.lookupMethod("GetMatchingDistrictList", DistrictLookup::matchingDistricts);
    }

    // paramStr <Parms><Key>..</Key><MatchToDistrictZipCode>zip</MatchToDistrictZipCode></Parms>.
    // A district whose URL is empty in the store is this server, at the address the app used.
    static String matchingDistricts(Call call) {
        String zip = call.param("MatchToDistrictZipCode");
        zip = zip == null ? "" : zip.trim();
        Xml infos = new Xml("DistrictInfos");
        for (Element district : call.store.records("Districts")) {
            if (Arrays.asList(Xml.attr(district, "ZipCodes").trim().split("\\s+")).contains(zip)) {
                String url = Xml.attr(district, "URL");
                infos.add(new Xml("DistrictInfo")
                        .attr("DistrictID", Xml.attr(district, "DistrictID"))
                        .attr("Name", Xml.attr(district, "Name"))
                        .attr("Address", Xml.attr(district, "Address"))
                        .attr("DistrictURL", url.isEmpty() ? call.baseUrl() : url));
            }
        }
        return new Xml("DistrictLists").add(infos).toString();
    }
}
