/*
 * Turns a SAX event stream into one TorveVexListing of flex periods, required items and sections.
 * startDocument makes a fresh listing and text buffer, so it must come before every other
 * callback. startElement creates an empty list at each container tag and, at each item tag inside
 * it, builds a bean from the attributes and appends it; characters gathers text, and endElement
 * hands each list to the listing when its container closes. For example,
 * <FlexPeriods><FlexPeriodInfo Date="d" Period="2"/></FlexPeriods> gives a listing whose flex
 * period list holds one bean with date "d" and period "2".
 */
package torvevex;

import app.data.AppGlobals;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one TorveVexListing per document. Elements are matched by local name and attributes
 * by qualified name, both ignoring case, and unknown elements or attributes are skipped. Only a
 * namespace-aware parser fills localName; otherwise it can be empty and no element matches.
 */
public class TorveVexHandler extends DefaultHandler {
    /**
     * Replaced at every startDocument, so a second parse with the same handler drops the first
     * listing; null until a document starts.
     */
    private TorveVexListing schedule;
    /**
     * Item beans are used only while their start tag's attributes are read, and each item tag
     * makes a new one, so earlier items keep their values.
     */
    private FlexPeriodInfo currentPeriod;
    private FlexRequiredItem currentRequired;
    private SectionInfo currentSection;
    /**
     * Raw lists that stay null until their container start tag arrives; an item tag seen first
     * makes add throw NullPointerException.
     */
    private List flexPeriods;
    private List requiredList;
    private List sections;
    /**
     * Gathers character data since the last end tag; it is not cleared at start tags, so text
     * before a start tag, such as indentation, is included and only trimming removes it.
     */
    StringBuilder textBuffer;

    /**
     * Returns the listing of the latest document, or null if no parse has started.
     */
    public TorveVexListing getSchedule() {
        return schedule;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Only the Exception branch uses this text; trimming drops surrounding whitespace, so "
        // boom " becomes "boom".
        String encodedText = textBuffer.toString().trim();

        // Overwrites any message an RT_ERROR tag set earlier; whichever of the two comes last
        // wins, and an empty Exception element leaves an empty string.
        if (localName.equalsIgnoreCase("Exception")) {
            this.schedule.setException(encodedText);
        } else if (localName.equalsIgnoreCase("FlexPeriods")) {
            // Lists are attached only when the container closes, but they are the same objects the
            // items were added to; a second container of the same name starts a new list that
            // replaces the first here.
            this.schedule.setFlexPeriods(this.flexPeriods);
        } else if (localName.equalsIgnoreCase("RequiredList")) {
            this.schedule.setRequiredList(this.requiredList);
        } else if (localName.equalsIgnoreCase("Sections")) {
            this.schedule.setSections(this.sections);
        }

        // Clearing at every end tag keeps one element's text out of the next Exception value.
        textBuffer.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Created here rather than at the field, so characters or endElement before startDocument
        // fail on a null buffer.
        this.textBuffer = new StringBuilder();
        this.schedule = new TorveVexListing();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // A parser may split one text node across several calls, so chunks are appended rather
        // than replacing each other.
        textBuffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        String key;
        String value;
        boolean containsValue;
        int length = attributes.getLength();

        // Attributes are compared by qName, which includes any prefix, so a prefixed ERROR_MESSAGE
        // attribute does not match.
        if (localName.equalsIgnoreCase("RT_ERROR")) {
            for (int i = 0; i < length; i++) {
                key = attributes.getQName(i);
                value = attributes.getValue(i);
                containsValue = key.equalsIgnoreCase("ERROR_MESSAGE");

                if (containsValue) {
                    schedule.setException(value);
                }
            }

            // Each matched element returns early, so later branches see only elements not yet
            // handled; a name matching no branch falls through and does nothing.
            return;
        }

        // A new list per FlexPeriods tag; items added to an earlier list stay with that list.
        if (localName.equalsIgnoreCase("FlexPeriods")) {
            this.flexPeriods = new ArrayList();
            return;
        }

        if (localName.equalsIgnoreCase("StudentTorveVexListingXML")) {
            for (int i = 0; i < length; i++) {
                key = attributes.getQName(i);
                value = attributes.getValue(i);
                containsValue = key.equalsIgnoreCase("SupportingClearButton");

                // Only a case-insensitive "true" sets the flag, and nothing here clears it, so a
                // later "false" leaves it set.
                if (containsValue && value.equalsIgnoreCase("true")) {
                    schedule.setSupportingClearButton(true);
                }
            }

            return;
        }

        // The else-if chain sends each attribute to at most one field; unknown attributes are
        // skipped and Locked is kept as raw text.
        if (localName.equalsIgnoreCase("FlexPeriodInfo")) {
            currentPeriod = new FlexPeriodInfo();

            for (int i = 0; i < length; i++) {
                key = attributes.getQName(i);
                value = attributes.getValue(i);
                containsValue = key.equalsIgnoreCase("Date");

                if (containsValue) {
                    currentPeriod.setDate(value);
                } else {
                    containsValue = key.equalsIgnoreCase("Period");

                    if (containsValue) {
                        currentPeriod.setPeriod(value);
                    } else {
                        containsValue = key.equalsIgnoreCase("Locked");

                        if (containsValue) {
                            currentPeriod.setLocked(value);
                        } else {
                            containsValue = key.equalsIgnoreCase("FormattedDate");

                            if (containsValue) {
                                currentPeriod.setFormattedDate(value);
                            } else {
                                containsValue = key.equalsIgnoreCase("Period_Date_Key");

                                if (containsValue) {
                                    currentPeriod.setPeriodDateKey(value);
                                }
                            }
                        }
                    }
                }
            }

            // Needs a FlexPeriods start tag earlier, or flexPeriods is null and add throws
            // NullPointerException.
            flexPeriods.add(currentPeriod);
            return;
        }

        if (localName.equalsIgnoreCase("RequiredList")) {
            this.requiredList = new ArrayList();
            return;
        }

        // Items inside RequiredList are named FlexRequiredList, and only their Period_Date_Key
        // attribute is read.
        if (localName.equalsIgnoreCase("FlexRequiredList")) {
            currentRequired = new FlexRequiredItem();

            for (int i = 0; i < length; i++) {
                key = attributes.getQName(i);
                value = attributes.getValue(i);
                containsValue = key.equalsIgnoreCase("Period_Date_Key");

                if (containsValue) {
                    currentRequired.setPeriodDateKey(value);
                }
            }

            // As with flex periods, the list must already exist from a RequiredList start tag.
            requiredList.add(currentRequired);
            return;
        }

        if (localName.equalsIgnoreCase("Sections")) {
            this.sections = new ArrayList();
            return;
        }

        // Unlike the other item beans, sections carry numbers and flags converted through
        // AppGlobals helpers; an absent attribute leaves the bean's default.
        if (localName.equalsIgnoreCase("SectionInfo")) {
            currentSection = new SectionInfo();

            for (int i = 0; i < length; i++) {
                key = attributes.getQName(i);
                value = attributes.getValue(i);
                containsValue = key.equalsIgnoreCase("Description");

                if (containsValue) {
                    currentSection.setDescription(value);
                } else {
                    containsValue = key.equalsIgnoreCase("RoomName");

                    if (containsValue) {
                        currentSection.setRoomName(value);
                    } else {
                        containsValue = key.equalsIgnoreCase("RoomGU");

                        if (containsValue) {
                            currentSection.setRoomGU(value);
                        } else {
                            containsValue = key.equalsIgnoreCase("SectionID");

                            if (containsValue) {
                                currentSection.setSectionID(value);
                            } else {
                                containsValue = key.equalsIgnoreCase("Period");

                                if (containsValue) {
                                    currentSection.setPeriod(value);
                                } else {
                                    containsValue = key.equalsIgnoreCase("Date");

                                    if (containsValue) {
                                        currentSection.setDate(value);
                                    } else {
                                        containsValue = key.equalsIgnoreCase("SectionGU");

                                        if (containsValue) {
                                            currentSection.setSectionGU(value);
                                        } else {
                                            containsValue = key.equalsIgnoreCase("TeacherName");

                                            if (containsValue) {
                                                currentSection.setTeacherName(value);
                                            } else {
                                                containsValue = key.equalsIgnoreCase("Title");

                                                if (containsValue) {
                                                    currentSection.setTitle(value);
                                                } else {
                                                    containsValue = key.equalsIgnoreCase("FormattedDate");

                                                    if (containsValue) {
                                                        currentSection.setFormattedDate(value);
                                                    } else {
                                                        containsValue = key.equalsIgnoreCase("Period_Date_Key");

                                                        if (containsValue) {
                                                            currentSection.setPeriodDateKey(value);
                                                        } else {
                                                            containsValue = key.equalsIgnoreCase("StaffGU");

                                                            if (containsValue) {
                                                                currentSection.setStaffGU(value);
                                                            } else {
                                                                containsValue = key.equalsIgnoreCase("Reason");

                                                                if (containsValue) {
                                                                    currentSection.setReason(value);
                                                                } else {
                                                                    containsValue = key.equalsIgnoreCase("MaxStudents");

                                                                    if (containsValue) {
                                                                        // Converted with AppGlobals.parseIntSafe instead of
                                                                        // being stored as text.
                                                                        currentSection.setMaxStudents(AppGlobals.parseIntSafe(value));
                                                                    } else {
                                                                        containsValue = key.equalsIgnoreCase("TotalStudents");

                                                                        if (containsValue) {
                                                                            currentSection.setTotalStudents(AppGlobals.parseIntSafe(value));
                                                                        } else {
                                                                            containsValue = key.equalsIgnoreCase("AlwaysVisible");

                                                                            if (containsValue) {
                                                                                // Each flag goes through AppGlobals.parseBooleanSafe
                                                                                // rather than the plain "true" comparison used for
                                                                                // SupportingClearButton.
                                                                                currentSection.setAlwaysVisible(AppGlobals.parseBooleanSafe(value));
                                                                            } else {
                                                                                containsValue = key.equalsIgnoreCase("IsCommon");

                                                                                if (containsValue) {
                                                                                    currentSection.setIsCommon(AppGlobals.parseBooleanSafe(value));
                                                                                } else {
                                                                                    containsValue = key.equalsIgnoreCase("ReadOnly");

                                                                                    if (containsValue) {
                                                                                        currentSection.setReadOnly(AppGlobals.parseBooleanSafe(value));
                                                                                    } else {
                                                                                        containsValue = key.equalsIgnoreCase("Locked");

                                                                                        if (containsValue) {
                                                                                            currentSection.setLocked(AppGlobals.parseBooleanSafe(value));
                                                                                        } else {
                                                                                            containsValue = key.equalsIgnoreCase("Selected");

                                                                                            if (containsValue) {
                                                                                                currentSection.setSelected(AppGlobals.parseBooleanSafe(value));
                                                                                            } else {
                                                                                                containsValue = key.equalsIgnoreCase("TeacherSelected");

                                                                                                if (containsValue) {
                                                                                                    currentSection.setTeacherSelected(AppGlobals.parseBooleanSafe(value));
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Appended after all attributes are read; as the last branch it needs no return, and
            // sections must already exist from a Sections start tag.
            sections.add(currentSection);
        }
    }
}
