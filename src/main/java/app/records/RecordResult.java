package app.records;

import java.util.ArrayList;
import java.util.List;

/**
 * What RecordHandler reads: one attribute map per Record element.
 */
public class RecordResult {

    public List items = new ArrayList();
}
