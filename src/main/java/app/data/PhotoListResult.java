package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What PhotoListHandler reads: one attribute map per Photo element.
 */
public class PhotoListResult {

    public List items = new ArrayList();
}
