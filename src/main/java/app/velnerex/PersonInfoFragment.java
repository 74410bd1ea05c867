package app.velnerex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * PersonInfoFragment.
 *
 * This fragment shows the organization name, student ID and grade passed
 * in the fragment arguments.
 */
public class PersonInfoFragment extends Fragment {

    /** Header values passed in the fragment arguments. */
    Bundle args;
    /** Organization name label. */
    TextView nameText;
    /** Student identifier label. */
    TextView idText;
    /** Grade label. */
    TextView gradeText;

    /** Restores incoming arguments. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // args is null when the fragment was created without arguments; onCreateView then leaves
        // all three labels as the layout defines them.
        this.args = getArguments();
    }

    /** Binds the argument values into the layout. */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.personInfo, container, false);
        this.nameText = root.findViewById(ResourceIds.orgNameText);
        this.idText = root.findViewById(ResourceIds.studentIdText);
        this.gradeText = root.findViewById(ResourceIds.gradeText);
        if (this.args != null) {
            this.nameText.setText(this.args.getString("OrgzName"));
            // A missing key makes Bundle.getString return null, so the label reads "ID: null"
            // rather than staying empty; the grade label behaves the same way.
            this.idText.setText("ID: " + this.args.getString("ChildPermID"));
            this.gradeText.setText("Grade: " + this.args.getString("Grade"));
        }
        return root;
    }
}
