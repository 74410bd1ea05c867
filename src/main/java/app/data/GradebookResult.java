package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What GradebookHandler reads: one attribute map per Course element.
 */
public class GradebookResult {

    public List items = new ArrayList();
}
