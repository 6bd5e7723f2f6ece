/*
 * Keeps one global operand stack and a set of local frames for an interpreter, plus helpers that
 * build arrays from counts taken off the stack. Each stack slot holds an int, a long or an object,
 * tagged in types as 0, 1 or 2 and stored in the matching parallel array, so one index addresses
 * all three. Pushes pre-increment idx and pops post-decrement it, and the duplicate and swap
 * helpers rearrange slots near the top through shiftSlot and swapSlots. reset must run before
 * frame(), frameLong() or frameObject() are used, because it allocates the frame arrays on its
 * first call.
 */
package priteRa;

public final class ValueStack
{
    /**
     * Slot 0 is never written by a push, so at most 79 values fit. The 80th push indexes past the
     * end and throws.
     */
    private static int MAX_STACK = 80;
    /**
     * There are size frames with xsize slots each: 50 frames of 120 locals.
     */
    private static int size = 50;
    private static int xsize = 120;
    /**
     * Index of the top value, where 0 means the stack is empty.
     */
    public static int idx = 0;
    /**
     * Index of the current frame. nextFrame and prevFrame move it without any bounds check.
     */
    public static int xidx = 0;

    public static int[] types = new int[MAX_STACK];
    public static int[] stackInt = new int[MAX_STACK];
    public static long[] stackLong = new long[MAX_STACK];
    public static Object[] stackRef = new Object[MAX_STACK];

    public static int[][] frameInt = null;
    public static long[][] frameLong = null;
    public static Object[][] frameRef = null;

    /**
     * Scratch space for the dimension counts in buildArray, which holds at most 10 counts.
     */
    public static int[] temp = new int[10];


    /**
     * Only object slots are cleared, so old references can be collected. Int and long values stay
     * until they are overwritten.
     */
    public static void reset()
    {
        idx = 0;
        xidx = 0;
        for (int i = 0; i < MAX_STACK; i++) {
            stackRef[i] = null;
        }
        if (null != frameInt) {
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < xsize; j++) {
                    frameRef[i][j] = null;
                }
            }
        }
        else {
            // The frame arrays are allocated on the first reset and reused by every later one.
            frameInt = new int[size][xsize];
            frameLong = new long[size][xsize];
            frameRef = new Object[size][xsize];
        }
    }

    public static final void pushInt(int val) {
        stackInt[(++idx)] = val;
        types[idx] = 0;
    }

    public static final void pushLong(long val) {
        stackLong[(++idx)] = val;
        types[idx] = 1;
    }

    public static final void pushObject(Object val) {
        stackRef[(++idx)] = val;
        types[idx] = 2;
    }

    /**
     * Each pop reads the array its name gives without checking types, so a value must be popped as
     * the kind it was pushed. Popping an object as an int returns whatever int was last stored in
     * that slot.
     */
    public static final int popInt() {
        return stackInt[(idx--)];
    }

    public static final long popLong() {
        return stackLong[(idx--)];
    }

    public static final Object popObject() {
        return stackRef[(idx--)];
    }

    public static final int getTop() {
        return idx;
    }

    /**
     * Moves the top to any index, and slots above the old top keep their stale contents.
     */
    public static void setTop(int top) {
        idx = top;
    }

    /**
     * Reads a slot by absolute index, not by an offset from the top.
     */
    public static final Object obj(int i)
    {
        return stackRef[i];
    }

    public static void nextFrame() {
        xidx += 1;
    }

    public static void prevFrame() {
        xidx -= 1;
    }

    public static int[] frame() {
        return frameInt[xidx];
    }

    public static long[] frameLong() {
        return frameLong[xidx];
    }

    public static Object[] frameObject() {
        return frameRef[xidx];
    }

    public static int[] intV()
    {
        return stackInt;
    }

    public static long[] longV() {
        return stackLong;
    }

    public static Object[] objectV() {
        return stackRef;
    }

    public static int[] types() {
        return types;
    }

    public static final int type() {
        return types[idx];
    }

    public static final void dropTop()
    {
        idx -= 1;
    }

    public static final void dup()
    {
        // Copies the top into the slot above it and raises idx by one.
        shiftValues(1, 1);
    }

    public static final void swap() {
        swapSlots(idx, idx - 1);
    }

    /**
     * Example: with a b on top, copying b gives a b b, then swapping the two slots below the top
     * gives b a b.
     */
    public static final void dupX1() {
        shiftValues(1, 1);
        swapSlots(idx - 1, idx - 2);
    }

    /**
     * Each slot counts as one value even when it holds a long, so this copies the top two slots: a
     * b becomes a b a b.
     */
    public static final void dup2() {
        shiftValues(2, 2);
    }

    /**
     * Copies the top nValues slots nPositions higher and raises idx by nPositions. The copies run
     * from the top down, so each source is read before a lower copy can overwrite it. The lower
     * slots keep their old contents for the caller to overwrite. An nPositions of 0 or less does
     * nothing.
     */
    public static final void shiftValues(int nValues, int nPositions)
    {
        if (nPositions > 0) {
            for (int i = 0; i < nValues; i++) {
                shiftSlot(idx - i + nPositions, idx - i);
            }
            idx += nPositions;
        }
    }

    /**
     * Example with a b c at slots 1 to 3: shifting three slots up by one gives a a b c with idx 4,
     * then copying the top into slot 1 gives c a b c.
     */
    public static final void dupX2() {
        shiftValues(3, 1);
        shiftSlot(idx - 3, idx);
    }

    /**
     * Example with a b c d: shifting four slots up by two gives a b a b c d, then copying d and c
     * into the two lowest slots gives c d a b c d.
     */
    public static final void dup2X2() {
        shiftValues(4, 2);
        shiftSlot(idx - 4, idx);
        shiftSlot(idx - 5, idx - 1);
    }

    /**
     * Example with a b c: shifting up by two gives a b a b c, then copying c and b into the two
     * lowest slots gives b c a b c.
     */
    public static final void dup2X1() {
        shiftValues(3, 2);
        shiftSlot(idx - 3, idx);
        shiftSlot(idx - 4, idx - 1);
    }

    /**
     * Only the array that matches the source's type is copied, so the other two arrays at the
     * destination keep their old values.
     */
    public static void shiftSlot(int to, int from)
    {
        types[to] = types[from];
        switch (types[from]) {
            case 0: stackInt[to] = stackInt[from]; break;
            case 1: stackLong[to] = stackLong[from]; break;
            case 2: stackRef[to] = stackRef[from];
        }
    }

    /**
     * Mixed-type swaps work because each kind lives in its own array. Writing the new value of s1
     * leaves the old value of s1 untouched in its own array, where it is then read for s2.
     * Example: int 7 at s1 and long 9 at s2 end as long 9 at s1 and int 7 at s2. Type codes other
     * than 0, 1 and 2 leave both slots unchanged.
     */
    public static void swapSlots(int s1, int s2) {
        switch (types[s1])
        {
            case 0:
                switch (types[s2])
                {
                    case 0:
                        int itemp = stackInt[s1];
                        stackInt[s1] = stackInt[s2];
                        stackInt[s2] = itemp;
                        break;
                    case 1:
                        types[s1] = 1;
                        stackLong[s1] = stackLong[s2];
                        types[s2] = 0;
                        stackInt[s2] = stackInt[s1];
                        break;
                    case 2:
                        types[s1] = 2;
                        stackRef[s1] = stackRef[s2];
                        types[s2] = 0;
                        stackInt[s2] = stackInt[s1];
                }

                break;
            case 1:
                switch (types[s2])
                {
                    case 0:
                        types[s1] = 0;
                        stackInt[s1] = stackInt[s2];
                        types[s2] = 1;
                        stackLong[s2] = stackLong[s1];
                        break;
                    case 1:
                        long tLong = stackLong[s1];
                        stackLong[s1] = stackLong[s2];
                        stackLong[s2] = tLong;
                        break;
                    case 2:
                        types[s1] = 2;
                        stackRef[s1] = stackRef[s2];
                        types[s2] = 1;
                        stackLong[s2] = stackLong[s1];
                }

                break;
            case 2:
                switch (types[s2])
                {
                    case 0:
                        types[s1] = 0;
                        stackInt[s1] = stackInt[s2];
                        types[s2] = 2;
                        stackRef[s2] = stackRef[s1];
                        break;
                    case 1:
                        types[s1] = 1;
                        stackLong[s1] = stackLong[s2];
                        types[s2] = 2;
                        stackRef[s2] = stackRef[s1];
                        break;
                    case 2:
                        Object tRef = stackRef[s1];
                        stackRef[s1] = stackRef[s2];
                        stackRef[s2] = tRef;
                }
        }
    }

    /**
     * Example: newArray("I", 5) pushes 5 and builds from "[I", which gives int[5].
     */
    public static Object newArray(String elementType, int length)
    {
        ValueStack.pushInt(length);
        return ValueStack.buildArray("[" + elementType, 1);
    }

    public static Object buildArray(String descriptor, int numDims)
    {
        // Counts are popped in reverse, so the first count pushed becomes numElements[0], the
        // outermost dimension.
        int[] numElements = temp;
        for (int i = numDims - 1; i >= 0; i--) {
            numElements[i] = ValueStack.popInt();
        }

        int descLen = descriptor.length();
        int dimMarkers = 0;
        int elementTypeIdx = -1;
        int marker = 0;

        // count the '[' markers of the descriptor
        while (descLen - marker > 0)
        {
            elementTypeIdx = descriptor.indexOf("[", marker);
            if (elementTypeIdx == -1) break;
            marker = elementTypeIdx + 1;
            dimMarkers++;
        }

        // Dimensions without a popped count are set to -1, so buildNestedArray leaves them null.
        // Example: "[[[I" with counts 3 and 4 gives an int[3][4][] whose innermost entries are
        // null.
        if (dimMarkers > numDims)
        {
            for (int i = numDims; i < dimMarkers; i++) {
                numElements[i] = -1;
            }
        }
        String elementType = descriptor;
        int arrayClass = -1;

        // Only the last character picks the element type. Z shares the byte code, and descriptors
        // naming java/lang/String build String arrays. Every other ending, including object
        // descriptors and F or D, gives Object arrays.
        switch (elementType.charAt(elementType.length() - 1))
        {
            case 'B':
                arrayClass = 8;
                break;
            case 'C':
                arrayClass = 5;
                break;
            case 'S':
                arrayClass = 9;
                break;
            case 'Z':
                arrayClass = 4;
                break;
            case 'I':
                arrayClass = 10;
                break;
            case 'J':
                arrayClass = 11;
                break;
            default:
                if (descriptor.indexOf("java/lang/String") >= 0) {
                    arrayClass = -2;
                }
                else {
                    arrayClass = -1;
                }
                break;
        }
        return buildNestedArray(numElements, 0, dimMarkers, arrayClass);
    }

    public static Object buildNestedArray(int[] numElements, int startDim, int numDims, int arrayClass)
    {
        // A negative length stops the recursion and leaves that element null.
        int length = numElements[startDim];
        if (length < 0) {
            return null;
        }

        // The innermost level is a one-dimensional array of the element type. Each level above it
        // is an array of arrays with numDims - 1 - startDim further dimensions, whose elements are
        // filled by recursion.
        if (startDim == numDims - 1) {
            return newArrayOfType(arrayClass, length, 0);
        }

        Object[] newArrayObject = (Object[])newArrayOfType(arrayClass, length, numDims - 1 - startDim);

        for (int i = 0; i < length; i++)
        {
            newArrayObject[i] = buildNestedArray(numElements, startDim + 1, numDims, arrayClass);
        }
        return newArrayObject;
    }


    /**
     * dimCount is the number of extra array dimensions on the element type. Only 0 to 4 are built,
     * and other counts return null. An arrayClass of -1 gives a plain Object[] at any depth, and
     * other unknown codes throw.
     */
    public static Object newArrayOfType(int arrayClass, int size, int dimCount)
    {
        Object array = null;
        switch (arrayClass)
        {
            case -2:
                switch (dimCount)
                {
                    case 0:
                        array = new String[size];
                        break;
                    case 1:
                        array = new String[size][];
                        break;
                    case 2:
                        array = new String[size][][];
                        break;
                    case 3:
                        array = new String[size][][][];
                        break;
                    case 4:
                        array = new String[size][][][][];
                }

                break;

            case 4:
            // Both code 4 (from Z) and code 8 (from B) produce byte arrays.
            case 8:
                switch (dimCount)
                {
                    case 0:
                        array = new byte[size];
                        break;
                    case 1:
                        array = new byte[size][];
                        break;
                    case 2:
                        array = new byte[size][][];
                        break;
                    case 3:
                        array = new byte[size][][][];
                        break;
                    case 4:
                        array = new byte[size][][][][];
                }

                break;

            case 5:
                switch (dimCount)
                {
                    case 0:
                        array = new char[size];
                        break;
                    case 1:
                        array = new char[size][];
                        break;
                    case 2:
                        array = new char[size][][];
                        break;
                    case 3:
                        array = new char[size][][][];
                        break;
                    case 4:
                        array = new char[size][][][][];
                }

                break;

            case 9:
                switch (dimCount)
                {
                    case 0:
                        array = new short[size];
                        break;
                    case 1:
                        array = new short[size][];
                        break;
                    case 2:
                        array = new short[size][][];
                        break;
                    case 3:
                        array = new short[size][][][];
                        break;
                    case 4:
                        array = new short[size][][][][];
                }

                break;

            case 10:
                switch (dimCount)
                {
                    case 0:
                        array = new int[size];
                        break;
                    case 1:
                        array = new int[size][];
                        break;
                    case 2:
                        array = new int[size][][];
                        break;
                    case 3:
                        array = new int[size][][][];
                        break;
                    case 4:
                        array = new int[size][][][][];
                }

                break;

            case 11:
                switch (dimCount)
                {
                    case 0:
                        array = new long[size];
                        break;
                    case 1:
                        array = new long[size][];
                        break;
                    case 2:
                        array = new long[size][][];
                        break;
                    case 3:
                        array = new long[size][][][];
                        break;
                    case 4:
                        array = new long[size][][][][];
                }

                break;

            case -1:
                array = new Object[size];
                break;

            default:
                throw new IllegalArgumentException("Unsupported array type:" + arrayClass);
        }

        return array;
    }
}
