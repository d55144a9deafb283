package fr.fenroren.d4m.tools.image;

import java.util.Comparator;

/**
 * Orders queued tasks by priority; only URL tasks are compared, and any other pair counts as
 * equal.
 */
public class SimpleImageLoaderTaskComparator implements Comparator<Runnable> {

    public static final Integer LOW_PRIORITY = 0;
    public static final Integer MEDIUM_PRIORITY = 1;
    public static final Integer HIGH_PRIORITY = 2;

    @Override
    public int compare(Runnable lhs, Runnable rhs) {

        if (lhs instanceof SimpleImageLoaderUrlTask && rhs instanceof SimpleImageLoaderUrlTask) {
            return compareUrlTasks((SimpleImageLoaderUrlTask) lhs, (SimpleImageLoaderUrlTask) rhs);
        }
        return 0;
    }

    private int compareUrlTasks(SimpleImageLoaderUrlTask lhs, SimpleImageLoaderUrlTask rhs) {

        Integer lhsPriority = lhs.getPriority();
        Integer rhsPriority = rhs.getPriority();
        // A higher priority value compares as smaller, and the queue serves the smallest first,
        // so HIGH_PRIORITY tasks run before LOW_PRIORITY ones.
        if (lhsPriority > rhsPriority) {
            return -1;
        } else if (lhsPriority < rhsPriority) {
            return 1;
        }

        return 0;
    }
}
