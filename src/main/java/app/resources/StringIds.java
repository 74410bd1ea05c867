package app.resources;

import com.JallaVex.StudentVUE.R;

// String resources that the code uses, by the names it uses.
public abstract class StringIds
{
    public static final int channelName = R.string.channel_name;
}
