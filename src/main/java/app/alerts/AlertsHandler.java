package app.alerts;

import java.util.ArrayList;
import java.util.List;

import app.data.MailMessageHandler;
import app.data.SectionGroup;

/**
 * Reads the GetPXPMessages reply (PXPMessagesData) as one flat message list: the messages of
 * every SynergyMailMessageListingByStudent group, in document order, as MailMessageHandler reads
 * them.
 */
public class AlertsHandler extends MailMessageHandler {

    public List getItems() {
        List items = new ArrayList();
        if (getResponse() != null && getResponse().getMessages() != null) {
            for (Object group : getResponse().getMessages()) {
                if (((SectionGroup) group).getItems() != null) {
                    items.addAll(((SectionGroup) group).getItems());
                }
            }
        }
        return items;
    }
}
