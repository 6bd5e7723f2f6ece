/*
 * Bridges a script's calls on a paint interface to NativePaint through one-byte opcodes.
 * lookupOpcode turns a method name plus its JVM descriptor into an opcode, using the descriptor to
 * tell overloads apart, and logs and returns -1 when nothing matches. execute takes that opcode
 * and pops the arguments from ValueStack in reverse order, so the last argument comes off first.
 * It then calls NativePaint and pushes any result back. Booleans travel as ints, with 1 for true.
 * An opcode with no case, -1 included, pops and pushes nothing.
 */
package priteRa;

/**
 * 程序绘制操作码分发器
 */
public final class PaintOpcodes {
    /**
     * 根据操作码执行相应的绘图操作
     */
    public static void execute(byte opcode) {
        // These locals are shared by several cases, and each case assigns them before reading, so
        // no value carries over from one opcode to the next.
        int x, y, width, height, lineSpace, firstLine;
        String text;

        switch (opcode) {
            case 1:
                NativePaint.resetDefaultFont();
                break;
            case 2:
                NativePaint.setFont((BitmapBuilder) ValueStack.popObject());
                break;
            case 3:
                // The arguments were pushed as x, y, width, height, so height comes off first and
                // x last.
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                NativePaint.drawRect(x, y, width, height);
                break;
            case 4:
                NativePaint.resetCurGraphics();
                break;
            case 5:
                // rgb is the last of the seven ints after the text, so it is popped first and the
                // String is popped last. The int array that comes back is pushed as a single
                // object.
                int rgb = ValueStack.popInt();
                firstLine = ValueStack.popInt();
                lineSpace = ValueStack.popInt();
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                text = (String) ValueStack.popObject();
                int[] strRect = NativePaint.drawStrRect(text, x, y, width, height, lineSpace, firstLine, rgb);
                ValueStack.pushObject(strRect);
                break;
            case 6:
                // For drawString(text, 10, 20, anchor), the pops run anchor, 20 and then 10, and
                // the text is popped inside the call.
                int anchor = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                NativePaint.drawString((String) ValueStack.popObject(), x, y, anchor);
                break;
            case 7:
                NativePaint.clearGraphics((String) ValueStack.popObject());
                break;
            case 8:
                NativePaint.setCurGraphics((String) ValueStack.popObject());
                break;
            case 9:
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                int result1 = NativePaint.drawImage((String) ValueStack.popObject(), x, y, width, height) ? 1 : 0;
                ValueStack.pushInt(result1);
                break;
            case 10:
                // Only the int 1 counts as true. Values such as 0, 2 or -1 all give false.
                boolean withAlpha = ValueStack.popInt() == 1;
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                // The image name was pushed first, so it is popped after width and height.
                int result2 = NativePaint.createImage((String) ValueStack.popObject(), width, height, withAlpha) ? 1 : 0;
                ValueStack.pushInt(result2);
                break;
            case 11:
                int alpha = ValueStack.popInt();
                int l_height = ValueStack.popInt();
                int l_width = ValueStack.popInt();
                int l_y = ValueStack.popInt();
                int l_x = ValueStack.popInt();
                // The first of the six ints was pushed before the others, so it is popped last
                // inside the call. That pop happens after the five locals are set, which puts it
                // in the first parameter.
                NativePaint.fillAlphaRect(ValueStack.popInt(), l_x, l_y, l_width, l_height, alpha);
                break;
            case 12:
                // Pops nothing. The clip array is pushed as one object.
                int[] clip = NativePaint.getClip();
                ValueStack.pushObject(clip);
                break;
            case 13:
                // The descriptor is (II)V, so fontFace was pushed first and fontStyle last.
                int fontStyle = ValueStack.popInt();
                int fontFace = ValueStack.popInt();
                NativePaint.setFont(fontFace, fontStyle);
                break;
            case 14:
                int fontHeight = NativePaint.getFontHeight();
                ValueStack.pushInt(fontHeight);
                break;
            case 15:
                // Only three ints are popped here. The first one pushed goes to the x parameter,
                // and the last one pushed goes to radius.
                int radius = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                NativePaint.drawArc(x, y, radius);
                break;
            case 16:
                // Consumes the image name and leaves its width in its place on the stack.
                int imgWidth3 = NativePaint.getImageWidth((String) ValueStack.popObject());
                ValueStack.pushInt(imgWidth3);
                break;
            case 17:
                int textWidth = NativePaint.getStringWidth((String) ValueStack.popObject());
                ValueStack.pushInt(textWidth);
                break;
            case 18:
                NativePaint.setGraphics((Graphics) ValueStack.popObject());
                break;
            case 19:
                // anchor is the local declared under case 6, since all cases of a switch share one
                // scope; it is assigned here before use. The pops run anchor, y, x, transform,
                // height, width, sourceY, sourceX and then the image name, which mirrors the
                // descriptor's String followed by eight ints.
                anchor = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                int transform = ValueStack.popInt();
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                int sourceY = ValueStack.popInt();
                int sourceX = ValueStack.popInt();
                int result3 = NativePaint.drawImage((String) ValueStack.popObject(), sourceX, sourceY, width, height, transform, x, y, anchor) ? 1 : 0;
                ValueStack.pushInt(result3);
                break;
            case 20:
                NativePaint.clearImage();
                break;
            case 21:
                // The byte array is the last argument, so it comes off before the image name.
                byte[] imageData = (byte[]) ValueStack.popObject();
                int result5 = NativePaint.createImage((String) ValueStack.popObject(), imageData) ? 1 : 0;
                ValueStack.pushInt(result5);
                break;
            case 22:
                boolean exists = NativePaint.isImageExist((String) ValueStack.popObject());
                ValueStack.pushInt(exists ? 1 : 0);
                break;
            case 23:
                NativePaint.setColor(ValueStack.popInt());
                break;
            case 24:
                // Uses the same order as case 5 but with one int fewer, since there is no color.
                // The result pushed is a single int rather than an array.
                firstLine = ValueStack.popInt();
                lineSpace = ValueStack.popInt();
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                text = (String) ValueStack.popObject();
                int lineCount = NativePaint.drawStringRect(text, x, y, width, height, lineSpace, firstLine);
                ValueStack.pushInt(lineCount);
                break;
            case 25:
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                NativePaint.fillRect(x, y, width, height);
                break;
            case 26:
                int imgHeightResult = NativePaint.getImageHeight((String) ValueStack.popObject());
                ValueStack.pushInt(imgHeightResult);
                break;
            case 27:
                // radius reuses the local declared under case 15 and is assigned before use.
                radius = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                NativePaint.fillArc(x, y, radius);
                break;
            case 28:
                NativePaint.clearImage((String) ValueStack.popObject());
                break;
            case 29:
                NativePaint.newImage((String) ValueStack.popObject());
                break;
            case 30:
                // The descriptor ends in Z, so the flag is popped first. The int just after the
                // text is bgColor, the last int to be popped.
                boolean drawBgColor = ValueStack.popInt() == 1;
                firstLine = ValueStack.popInt();
                lineSpace = ValueStack.popInt();
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                int bgColor = ValueStack.popInt();
                text = (String) ValueStack.popObject();
                int[] info = NativePaint.drawStrRect(text, bgColor, x, y, width, height, lineSpace, firstLine, drawBgColor);
                ValueStack.pushObject(info);
                break;
            case 31:
                // Only three ints go into locals. The start x is popped inside the argument list,
                // and Java evaluates that after the three locals are set, so it receives the
                // earliest pushed value.
                int endY7 = ValueStack.popInt();
                int endX7 = ValueStack.popInt();
                int startY7 = ValueStack.popInt();
                NativePaint.drawLine(ValueStack.popInt(), startY7, endX7, endY7);
                break;
            case 32:
                height = ValueStack.popInt();
                width = ValueStack.popInt();
                y = ValueStack.popInt();
                x = ValueStack.popInt();
                // Takes x, y, width and height in pushed order, the same layout used by drawRect
                // and fillRect.
                NativePaint.setClip(x, y, width, height);
                break;
        }
        return;
    }

    /**
     * 根据方法名和描述符查找对应的操作码
     */
    public static byte lookupOpcode(String name, String desc) {
        // Resolves the opcode once per method reference; execute then needs only the byte.
        byte opcode;
        // A branch matches only when both the name and the exact descriptor agree. Overloads
        // therefore get separate opcodes, such as 2 for setFont with a font object and 13 for
        // setFont with face and style ints.
        if (name.equals("resetDefaultFont") && desc.equals("()V")) {
            opcode = 1;
        } else if (name.equals("setFont") && desc.equals("(LengineBase/graphics/Font;)V")) {
            opcode = 2;
        } else if (name.equals("drawRect") && desc.equals("(IIII)V")) {
            opcode = 3;
        } else if (name.equals("resetCurGraphics") && desc.equals("()V")) {
            opcode = 4;
        } else if (name.equals("drawStrRect") && desc.equals("(Ljava/lang/String;IIIIIII)[I")) {
            opcode = 5;
        } else if (name.equals("drawString") && desc.equals("(Ljava/lang/String;III)V")) {
            opcode = 6;
        } else if (name.equals("clearGraphics") && desc.equals("(Ljava/lang/String;)V")) {
            opcode = 7;
        } else if (name.equals("setCurGraphics") && desc.equals("(Ljava/lang/String;)V")) {
            opcode = 8;
        } else if (name.equals("drawImage") && desc.equals("(Ljava/lang/String;IIII)Z")) {
            opcode = 9;
        } else if (name.equals("createImage") && desc.equals("(Ljava/lang/String;IIZ)Z")) {
            opcode = 10;
        } else if (name.equals("fillAlphaRect") && desc.equals("(IIIIII)V")) {
            opcode = 11;
        } else if (name.equals("getClip") && desc.equals("()[I")) {
            opcode = 12;
        } else if (name.equals("setFont") && desc.equals("(II)V")) {
            opcode = 13;
        } else if (name.equals("getFontHeight") && desc.equals("()I")) {
            opcode = 14;
        } else if (name.equals("drawArc") && desc.equals("(III)V")) {
            opcode = 15;
        } else if (name.equals("getImageWidth") && desc.equals("(Ljava/lang/String;)I")) {
            opcode = 16;
        } else if (name.equals("getStringWidth") && desc.equals("(Ljava/lang/String;)I")) {
            opcode = 17;
        } else if (name.equals("setGraphics") && desc.equals("(LengineBase/graphics/Graphics;)V")) {
            opcode = 18;
        } else if (name.equals("drawImage") && desc.equals("(Ljava/lang/String;IIIIIIII)Z")) {
            opcode = 19;
        } else if (name.equals("clearImage") && desc.equals("()V")) {
            opcode = 20;
        } else if (name.equals("createImage") && desc.equals("(Ljava/lang/String;[B)Z")) {
            opcode = 21;
        } else if (name.equals("isImageExist") && desc.equals("(Ljava/lang/String;)Z")) {
            opcode = 22;
        } else if (name.equals("setColor") && desc.equals("(I)V")) {
            opcode = 23;
        } else if (name.equals("drawStringRect") && desc.equals("(Ljava/lang/String;IIIIII)I")) {
            opcode = 24;
        } else if (name.equals("fillRect") && desc.equals("(IIII)V")) {
            opcode = 25;
        } else if (name.equals("getImageHeight") && desc.equals("(Ljava/lang/String;)I")) {
            opcode = 26;
        } else if (name.equals("fillArc") && desc.equals("(III)V")) {
            opcode = 27;
        } else if (name.equals("clearImage") && desc.equals("(Ljava/lang/String;)V")) {
            opcode = 28;
        } else if (name.equals("newImage") && desc.equals("(Ljava/lang/String;)V")) {
            opcode = 29;
        } else if (name.equals("drawStrRect") && desc.equals("(Ljava/lang/String;IIIIIIIZ)[I")) {
            opcode = 30;
        } else if (name.equals("drawLine") && desc.equals("(IIII)V")) {
            opcode = 31;
        } else if (name.equals("setClip") && desc.equals("(IIII)V")) {
            opcode = 32;
        } else {
            // -1 marks an unknown method. execute has no case for it, so a call with this opcode
            // draws nothing and leaves the stack untouched.
            opcode = -1;
            DebugLog.logDebug("ERROR:     BasePaint can not find the method:" + name + "." + desc);
        }
        return opcode;
    }
}
