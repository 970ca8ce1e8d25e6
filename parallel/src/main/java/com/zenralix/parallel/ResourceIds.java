package com.zenralix.parallel;

/**
 * Resource ids the app's widgets read, taken from the generated R.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Styleables {

        /** The grid's attributes; index 0 is the child height. */
        public static final int[] draggablegridview = R.styleable.DraggableGridView;

        private Styleables() {
        }
    }
}
