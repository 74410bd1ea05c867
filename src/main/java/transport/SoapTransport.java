package transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import http.HttpHeader;

import soap.SoapEnvelope;

// Posts a SOAP 1.1 envelope to the service URL over HttpURLConnection,
// hands the reply to the envelope and returns the reply's headers.
public class SoapTransport {

    String url;
    int timeout = 20000;

    public SoapTransport(String url) {
        this.url = url;
    }

    // headers: extra request headers (may be null). Returns the response headers as HttpHeader items;
    // a connect or read timeout is reported as an IOException with the message "timeout".
    public List send(String soapAction, SoapEnvelope envelope, List headers) throws IOException {
        byte[] data = envelope.toXml().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(data.length);
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    HttpHeader header = (HttpHeader) headers.get(i);
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }

            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            int status = connection.getResponseCode();

            List responseHeaders = new ArrayList();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                for (String value : entry.getValue()) {
                    responseHeaders.add(new HttpHeader(entry.getKey(), value));
                }
            }

            // A SOAP fault comes with status 500; any other failure status has no envelope to read
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null || (status >= 400 && status != 500)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
            return responseHeaders;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("timeout");
        } finally {
            connection.disconnect();
        }
    }
}
