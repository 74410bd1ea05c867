package resources;

import com.JallaVex.StudentVUE.R;

// Animation resources that the code uses, by the names it uses.
public abstract class AnimationIds
{
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int popExitAnim = R.anim.pop_exit_anim;
    public static final int queueEnterAnim = R.anim.queue_enter_anim;
    public static final int queueExitAnim = R.anim.queue_exit_anim;
}
