/*
 * Translates script calls into GameApi calls: findOpCode turns a method name and its JVM type
 * descriptor into a small numeric code, and dispatch takes such a code, pops that method's
 * arguments off the shared ValueStack, invokes the matching GameApi method and pushes any return
 * value back. The two methods share one numbering, so a code returned by findOpCode selects the
 * case for the same method in dispatch. A caller must push every argument before calling dispatch,
 * and reads any result from the top of the stack afterward. Booleans travel on the stack as ints,
 * with 1 meaning true.
 */
package priteRa;

/**
 * Has no fields; all state lives in ValueStack and GameApi, so both methods are static.
 */
public final class NativeCallDispatcher {
	// Arguments were pushed in call order, so they are popped last-first.
	public static void dispatch(byte opcode) {
		// Cases are not in numeric order, so look codes up by number. A code with no case,
		// including the -1 findOpCode returns on failure, falls to default and leaves the stack
		// untouched.
		switch (opcode) {
		// No-argument void calls: nothing is popped and nothing is pushed.
		case 3:
			GameApi.checkClearAllImg();
			return;
		case 5:
			// Boolean arguments are decoded by comparing with 1, so only 1 means true; 0, 2 or -1
			// all give false.
			GameApi.clearSprites((ValueStack.popInt() == 1));
			return;
		case 73:
			GameApi.clearRes();
			return;
		case 45:
			GameApi.checkClearRes();
			return;
		case 63:
			GameApi.clearPngData();
			return;
		case 13:
			GameApi.closeLoadingList();
			return;
		case 50:
			GameApi.clearAllImg();
			return;
		case 28:
			GameApi.init();
			return;
		case 43:
			// Single-string cases pop one object and cast it to String; a value of another type on
			// top throws ClassCastException, while a null passes through as a null name.
			GameApi.clearImg((String)ValueStack.popObject());
			return;
		case 33:
			GameApi.resetLayer((String)ValueStack.popObject());
			return;
		case 48:
			GameApi.stopEffectSound((String)ValueStack.popObject());
			return;
		case 34:
			GameApi.drawMap((String)ValueStack.popObject());
			return;
		case 7:
			GameApi.clearPngData((String)ValueStack.popObject());
			return;
		case 8:
			GameApi.clearRes((String)ValueStack.popObject());
			return;
		case 12:
			GameApi.playEffectSound((String)ValueStack.popObject());
			return;
		case 71:
			GameApi.runSprite((String)ValueStack.popObject());
			return;
		case 75:
			GameApi.runActLayer((String)ValueStack.popObject());
			return;
		// Example: a script calling setBufferMapBaseInfo(10, 20, 30) pushes 10, 20, 30; this case
		// pops 30 into arg3, 20 into arg2, and the last popInt, written as the first call
		// argument, takes 10. Writing all three pops inline in the argument list would reverse
		// them, because Java evaluates arguments left to right.
		case 89: {
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.setBufferMapBaseInfo(ValueStack.popInt(), arg2, arg3);
			return;
		}
		case 44:
			GameApi.resetBufferImage((String)ValueStack.popObject());
			return;
		// newMap takes two strings then two ints, so the two ints come off first, then the second
		// string, and the first string last, inside the call.
		case 39: {
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			String arg2 = (String)ValueStack.popObject();
			GameApi.newMap((String)ValueStack.popObject(), arg2, arg3, arg4);
			return;
		}
		// drawPng has four overloads, with codes 37, 69, 41 and 42; this one takes a name and
		// three ints.
		case 37: {
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.drawPng((String)ValueStack.popObject(), arg2, arg3, arg4);
			return;
		}
		case 69: {
			// The trailing boolean of this overload was pushed last, so it is popped first, before
			// the three ints.
			boolean flag = ValueStack.popInt() == 1;
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.drawPng((String)ValueStack.popObject(), arg2, arg3, arg4, flag);
			return;
		}
		// Overload with a second string in second position: after the flag and three ints, the
		// second string is popped, and the first string comes off last.
		case 41: {
			boolean flag = ValueStack.popInt() == 1;
			int arg5 = ValueStack.popInt();
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			String arg2 = (String)ValueStack.popObject();
			GameApi.drawPng((String)ValueStack.popObject(), arg2, arg3, arg4, arg5, flag);
			return;
		}
		// The longest overload takes nine values in all: a name, seven ints (arg2 to arg8) and a
		// flag, so nine pops.
		case 42: {
			boolean flag = ValueStack.popInt() == 1;
			int arg8 = ValueStack.popInt();
			int arg7 = ValueStack.popInt();
			int arg6 = ValueStack.popInt();
			int arg5 = ValueStack.popInt();
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.drawPng((String)ValueStack.popObject(), arg2, arg3, arg4, arg5,
					arg6, arg7, arg8, flag);
			return;
		}
		// newPngImage takes two strings and four ints; pops run from arg6 down to arg3, then the
		// second string, then the first.
		case 24: {
			int arg6 = ValueStack.popInt();
			int arg5 = ValueStack.popInt();
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			String arg2 = (String)ValueStack.popObject();
			GameApi.newPngImage((String)ValueStack.popObject(), arg2, arg3, arg4, arg5, arg6);
			return;
		}
		// Name plus one int; the int is popped first.
		case 40: {
			int arg2 = ValueStack.popInt();
			GameApi.drawSprite((String)ValueStack.popObject(), arg2);
			return;
		}
		// Getter cases replace the popped name with the int result, so the stack depth is
		// unchanged and the caller finds the result where the name was.
		case 72:
			ValueStack.pushInt(GameApi.getSpriteX((String)ValueStack.popObject()));
			return;
		case 35:
			ValueStack.pushInt(GameApi.isPlaying((String)ValueStack.popObject()));
			return;
		case 60:
			ValueStack.pushInt(GameApi.getBufferMapRectW((String)ValueStack.popObject()));
			return;
		case 49:
			ValueStack.pushInt(GameApi.getSpriteH((String)ValueStack.popObject()));
			return;
		// Two arguments in and one result out, so the stack shrinks by one.
		case 56: {
			int arg2 = ValueStack.popInt();
			ValueStack.pushInt(GameApi.getResWidth((String)ValueStack.popObject(), arg2));
			return;
		}
		case 30:
			ValueStack.pushInt(GameApi.getSpriteBaseY((String)ValueStack.popObject()));
			return;
		case 65:
			ValueStack.pushInt(GameApi.getSpriteY((String)ValueStack.popObject()));
			return;
		case 14:
			ValueStack.pushInt(GameApi.getBufferMapStartRow((String)ValueStack.popObject()));
			return;
		case 84:
			ValueStack.pushInt(GameApi.getBufferMapStartCol((String)ValueStack.popObject()));
			return;
		case 26:
			ValueStack.pushInt(GameApi.getBufferMapRectH((String)ValueStack.popObject()));
			return;
		// No argument is popped, so this case grows the stack by one.
		case 27:
			ValueStack.pushInt(GameApi.getEffectSoundVolume());
			return;
		case 15: {
			int arg2 = ValueStack.popInt();
			ValueStack.pushInt(GameApi.getResHeight((String)ValueStack.popObject(), arg2));
			return;
		}
		case 64:
			ValueStack.pushInt(GameApi.getSoundState());
			return;
		case 9:
			ValueStack.pushInt(GameApi.getSpriteFrameNum((String)ValueStack.popObject()));
			return;
		case 38:
			ValueStack.pushInt(GameApi.getSpriteBaseX((String)ValueStack.popObject()));
			return;
		case 77:
			ValueStack.pushInt(GameApi.getMapOffX((String)ValueStack.popObject()));
			return;
		case 70:
			ValueStack.pushInt(GameApi.getMapOffY((String)ValueStack.popObject()));
			return;
		case 76:
			ValueStack.pushInt(GameApi.getMapH((String)ValueStack.popObject()));
			return;
		case 18:
			ValueStack.pushInt(GameApi.getMapW((String)ValueStack.popObject()));
			return;
		case 58:
			ValueStack.pushInt(GameApi.getVolume());
			return;
		case 86:
			ValueStack.pushInt(GameApi.getEffectSoundState((String)ValueStack.popObject()));
			return;
		case 6:
			ValueStack.pushInt(GameApi.getSpriteFrame((String)ValueStack.popObject()));
			return;
		// A boolean result is encoded as 1 or 0, matching how boolean arguments are decoded.
		case 61:
			ValueStack.pushInt(GameApi.isResExist((String)ValueStack.popObject()) ? 1
					: 0);
			return;
		// runMap pops four values and pushes its int result, a net shrink of three.
		case 62: {
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			ValueStack.pushInt(GameApi.runMap((String)ValueStack.popObject(),
					arg2, arg3, arg4));
			return;
		}
		// There are two newSprite overloads: this code for four parameters, and code 20 for the
		// variant with a trailing boolean.
		case 36: {
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			String arg2 = (String)ValueStack.popObject();
			ValueStack.pushInt(GameApi.newSprite((String)ValueStack.popObject(),
					arg2, arg3, arg4));
			return;
		}
		case 19:
			ValueStack.pushInt(GameApi.getSpriteSeries((String)ValueStack.popObject()));
			return;
		case 67:
			ValueStack.pushInt(GameApi.isRmsChannelSpaceFull() ? 1 : 0);
			return;
		case 83:
			ValueStack.pushInt(GameApi.getSpriteW((String)ValueStack.popObject()));
			return;
		case 20: {
			boolean flag = ValueStack.popInt() == 1;
			int arg4 = ValueStack.popInt();
			int arg3 = ValueStack.popInt();
			String arg2 = (String)ValueStack.popObject();
			ValueStack.pushInt(GameApi.newSprite((String)ValueStack.popObject(),
					arg2, arg3, arg4, flag));
			return;
		}
		// The byte array is the last parameter, so it is popped first, before the two ints; the
		// boolean result is pushed as 1 or 0.
		case 80: {
			byte[] data = (byte[])ValueStack.popObject();
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			ValueStack.pushInt(GameApi.newBufferMap((String)ValueStack.popObject(),
					arg2, arg3, data) ? 1 : 0);
			return;
		}
		// getData's result is a byte array, so it is pushed as an object rather than an int.
		case 85: {
			boolean flag = ValueStack.popInt() == 1;
			String arg3 = (String)ValueStack.popObject();
			String arg2 = (String)ValueStack.popObject();
			ValueStack.pushObject(GameApi.getData((String)ValueStack.popObject(),
					arg2, arg3, flag));
			return;
		}
		// These two return arrays of short arrays (descriptor [[S in findOpCode), pushed as
		// objects.
		case 21:
			ValueStack.pushObject(GameApi.getBufferReqDatas((String)ValueStack.popObject()));
			return;
		case 78:
			ValueStack.pushObject(GameApi.getBufferMapCacheRects((String)ValueStack.popObject()));
			return;
		// Takes a String array and pushes the array sortSprite returns.
		case 87:
			ValueStack.pushObject(GameApi.sortSprite((String[])ValueStack.popObject()));
			return;
		case 4: {
			int arg2 = ValueStack.popInt();
			GameApi.playSound((String)ValueStack.popObject(), arg2);
			return;
		}
		case 52:
			GameApi.pauseSound();
			return;
		case 68: {
			boolean flag = ValueStack.popInt() == 1;
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.showFrame((String)ValueStack.popObject(), arg2, arg3, flag);
			return;
		}
		// Parameter types alternate here (String, int, String, int), so the pops run int, String,
		// int, String. For addToLayer("a", 1, "b", 2) the pushes are "a", 1, "b", 2, and arg4 gets
		// 2, arg3 "b" and arg2 1, so these pop calls must keep this order.
		case 23: {
			int arg4 = ValueStack.popInt();
			String arg3 = (String)ValueStack.popObject();
			int arg2 = ValueStack.popInt();
			GameApi.addToLayer((String)ValueStack.popObject(), arg2, arg3, arg4);
			return;
		}
		// The only parameter is a short array, cast from the popped object.
		case 66:
			GameApi.setBufferMapWapBaseInfo((short[])ValueStack.popObject());
			return;
		case 1:
			GameApi.stopAllSound();
			return;
		case 79:
			GameApi.resumeSound();
			return;
		case 57: {
			int arg2 = ValueStack.popInt();
			GameApi.setBaseActLevel((String)ValueStack.popObject(), arg2);
			return;
		}
		case 46:
			GameApi.setResBufSize(ValueStack.popInt());
			return;
		case 10:
			GameApi.setVolume(ValueStack.popInt());
			return;
		// Pops its int argument so the stack stays balanced, then hands it to noopInt.
		case 32:
			GameApi.noopInt(ValueStack.popInt());
			return;
		case 82:
			GameApi.setRmsResChannelMaxSize(ValueStack.popInt());
			return;
		case 59: {
			int arg2 = ValueStack.popInt();
			GameApi.setMapOffY((String)ValueStack.popObject(), arg2);
			return;
		}
		case 2:
			GameApi.setEffectSoundVolume(ValueStack.popInt());
			return;
		case 88: {
			int arg2 = ValueStack.popInt();
			GameApi.setSpriteY((String)ValueStack.popObject(), arg2);
			return;
		}
		case 25: {
			int arg2 = ValueStack.popInt();
			GameApi.setMapOffX((String)ValueStack.popObject(), arg2);
			return;
		}
		// moveSprite takes a name and two ints; the second int is popped first.
		case 16: {
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.moveSprite((String)ValueStack.popObject(), arg2, arg3);
			return;
		}
		case 55: {
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.drawActLayer((String)ValueStack.popObject(), arg2, arg3);
			return;
		}
		case 29: {
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.playSprite((String)ValueStack.popObject(), arg2, arg3);
			return;
		}
		// Flag first, then the int, then the name.
		case 74: {
			boolean flag = ValueStack.popInt() == 1;
			int arg2 = ValueStack.popInt();
			GameApi.setLevelShowInfo((String)ValueStack.popObject(), arg2, flag);
			return;
		}
		case 51: {
			boolean flag = ValueStack.popInt() == 1;
			GameApi.clearSprite((String)ValueStack.popObject(), flag);
			return;
		}
		case 22: {
			boolean flag = ValueStack.popInt() == 1;
			GameApi.clearMap((String)ValueStack.popObject(), flag);
			return;
		}
		case 11:
			GameApi.stopSound();
			return;
		// addHttpResChannel takes two strings and an int: the int comes off first, the second
		// string next, and the first string inside the call.
		case 47: {
			int arg3 = ValueStack.popInt();
			String arg2 = (String)ValueStack.popObject();
			GameApi.addHttpResChannel((String)ValueStack.popObject(), arg2, arg3);
			return;
		}
		// The byte array, the last parameter, is popped before the name.
		case 31: {
			byte[] data = (byte[])ValueStack.popObject();
			GameApi.recieveBufferMapData((String)ValueStack.popObject(), data);
			return;
		}
		// Same argument layout as code 80, but the call returns nothing, so nothing is pushed.
		case 17: {
			byte[] data = (byte[])ValueStack.popObject();
			int arg3 = ValueStack.popInt();
			int arg2 = ValueStack.popInt();
			GameApi.resetBufferMap((String)ValueStack.popObject(), arg2, arg3, data);
			return;
		}
		case 54: {
			int arg2 = ValueStack.popInt();
			GameApi.setSpriteX((String)ValueStack.popObject(), arg2);
			return;
		}
		// Pops one object cast to Graphics; a value of another type on top throws
		// ClassCastException.
		case 53:
			GameApi.setHost((Graphics)ValueStack.popObject());
			return;
		case 81: {
			String arg2 = (String)ValueStack.popObject();
			GameApi.setSpriteInfo((String)ValueStack.popObject(), arg2);
			return;
		}
		// Unknown codes consume nothing, so any arguments pushed for them remain on the stack.
		default:
			return;
		}
	}

	/**
	 * Does a linear search through name and descriptor pairs. Both strings must match exactly, so
	 * the same name with a different descriptor counts as a different method and gets its own
	 * code, as drawPng does four times. Each pair appears once, so the order of the tests changes
	 * only how long the search takes, not the result. A null methodName throws
	 * NullPointerException on the first equals call.
	 */
	public static byte findOpCode(String methodName,
			String descriptor) {
		byte opcode;

		// Descriptors use the JVM format: parameter types inside the parentheses, return type
		// after them. So "(Ljava/lang/String;I)V" is a String and an int returning void, and "[B"
		// is a byte array.
		if ((methodName.equals("stopAllSound")) && (descriptor.equals("()V"))) {
			opcode = 1;
		} else if ((methodName.equals("setEffectSoundVolume"))
				&& (descriptor.equals("(I)V"))) {
			opcode = 2;
		} else if ((methodName.equals("checkClearAllImg"))
				&& (descriptor.equals("()V"))) {
			opcode = 3;
		} else if ((methodName.equals("playSound"))
				&& (descriptor.equals("(Ljava/lang/String;I)V"))) {
			opcode = 4;
		} else if ((methodName.equals("clearSprites"))
				&& (descriptor.equals("(Z)V"))) {
			opcode = 5;
		} else if ((methodName.equals("getSpriteFrame"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 6;
		} else if ((methodName.equals("clearPngData"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 7;
		} else if ((methodName.equals("clearRes"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 8;
		} else if ((methodName.equals("getSpriteFrameNum"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 9;
		} else if ((methodName.equals("setVolume"))
				&& (descriptor.equals("(I)V"))) {
			opcode = 10;
		} else if ((methodName.equals("stopSound"))
				&& (descriptor.equals("()V"))) {
			opcode = 11;
		} else if ((methodName.equals("playEffectSound"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 12;
		} else if ((methodName.equals("closeLoadingList"))
				&& (descriptor.equals("()V"))) {
			opcode = 13;
		} else if ((methodName.equals("getBufferMapStartRow"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 14;
		} else if ((methodName.equals("getResHeight"))
				&& (descriptor.equals("(Ljava/lang/String;I)I"))) {
			opcode = 15;
		} else if ((methodName.equals("moveSprite"))
				&& (descriptor.equals("(Ljava/lang/String;II)V"))) {
			opcode = 16;
		} else if ((methodName.equals("resetBufferMap"))
				&& (descriptor.equals("(Ljava/lang/String;II[B)V"))) {
			opcode = 17;
		} else if ((methodName.equals("getMapW"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 18;
		} else if ((methodName.equals("getSpriteSeries"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 19;
		} else if ((methodName.equals("newSprite"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;IIZ)I"))) {
			// Differs from code 36 only by the trailing Z, a boolean parameter.
			opcode = 20;
		} else if ((methodName.equals("getBufferReqDatas"))
				&& (descriptor.equals("(Ljava/lang/String;)[[S"))) {
			opcode = 21;
		} else if ((methodName.equals("clearMap"))
				&& (descriptor.equals("(Ljava/lang/String;Z)V"))) {
			opcode = 22;
		} else if ((methodName.equals("addToLayer"))
				&& (descriptor.equals("(Ljava/lang/String;ILjava/lang/String;I)V"))) {
			opcode = 23;
		} else if ((methodName.equals("newPngImage"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;IIII)V"))) {
			opcode = 24;
		} else if ((methodName.equals("setMapOffX"))
				&& (descriptor.equals("(Ljava/lang/String;I)V"))) {
			opcode = 25;
		} else if ((methodName.equals("getBufferMapRectH"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 26;
		} else if ((methodName.equals("getEffectSoundVolume"))
				&& (descriptor.equals("()I"))) {
			opcode = 27;
		} else if ((methodName.equals("init"))
				&& (descriptor.equals("()V"))) {
			opcode = 28;
		} else if ((methodName.equals("playSprite"))
				&& (descriptor.equals("(Ljava/lang/String;II)V"))) {
			opcode = 29;
		} else if ((methodName.equals("getSpriteBaseY"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 30;
		} else if ((methodName.equals("recieveBufferMapData"))
				&& (descriptor.equals("(Ljava/lang/String;[B)V"))) {
			opcode = 31;
		} else if ((methodName.equals("setResReadStyle"))
				&& (descriptor.equals("(I)V"))) {
			opcode = 32;
		} else if ((methodName.equals("resetLayer"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 33;
		} else if ((methodName.equals("drawMap"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 34;
		} else if ((methodName.equals("isPlaying"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			// isPlaying is declared to return an int (I), so dispatch pushes its result without a
			// 1 or 0 conversion.
			opcode = 35;
		} else if ((methodName.equals("newSprite"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;II)I"))) {
			opcode = 36;
		} else if ((methodName.equals("drawPng"))
				&& (descriptor.equals("(Ljava/lang/String;III)V"))) {
			opcode = 37;
		} else if ((methodName.equals("getSpriteBaseX"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 38;
		} else if ((methodName.equals("newMap"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;II)V"))) {
			opcode = 39;
		} else if ((methodName.equals("drawSprite"))
				&& (descriptor.equals("(Ljava/lang/String;I)V"))) {
			opcode = 40;
		} else if ((methodName.equals("drawPng"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;IIIZ)V"))) {
			// Overload taking String, String, int, int, int, boolean; dispatch pops those six
			// values for code 41.
			opcode = 41;
		} else if ((methodName.equals("drawPng"))
				&& (descriptor.equals("(Ljava/lang/String;IIIIIIIZ)V"))) {
			opcode = 42;
		} else if ((methodName.equals("clearImg"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 43;
		} else if ((methodName.equals("resetBufferImage"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 44;
		} else if ((methodName.equals("checkClearRes"))
				&& (descriptor.equals("()V"))) {
			opcode = 45;
		} else if ((methodName.equals("setResBufSize"))
				&& (descriptor.equals("(I)V"))) {
			opcode = 46;
		} else if ((methodName.equals("addHttpResChannel"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;I)V"))) {
			opcode = 47;
		} else if ((methodName.equals("stopEffectSound"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 48;
		} else if ((methodName.equals("getSpriteH"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 49;
		} else if ((methodName.equals("clearAllImg"))
				&& (descriptor.equals("()V"))) {
			opcode = 50;
		} else if ((methodName.equals("clearSprite"))
				&& (descriptor.equals("(Ljava/lang/String;Z)V"))) {
			opcode = 51;
		} else if ((methodName.equals("pauseSound"))
				&& (descriptor.equals("()V"))) {
			opcode = 52;
		} else if ((methodName.equals("setGraphics"))
				&& (descriptor.equals("(LengineBase/graphics/Graphics;)V"))) {
			opcode = 53;
		} else if ((methodName.equals("setSpriteX"))
				&& (descriptor.equals("(Ljava/lang/String;I)V"))) {
			opcode = 54;
		} else if ((methodName.equals("drawActLayer"))
				&& (descriptor.equals("(Ljava/lang/String;II)V"))) {
			opcode = 55;
		} else if ((methodName.equals("getResWidth"))
				&& (descriptor.equals("(Ljava/lang/String;I)I"))) {
			opcode = 56;
		} else if ((methodName.equals("setBaseActLevel"))
				&& (descriptor.equals("(Ljava/lang/String;I)V"))) {
			opcode = 57;
		} else if ((methodName.equals("getVolume"))
				&& (descriptor.equals("()I"))) {
			opcode = 58;
		} else if ((methodName.equals("setMapOffY"))
				&& (descriptor.equals("(Ljava/lang/String;I)V"))) {
			opcode = 59;
		} else if ((methodName.equals("getBufferMapRectW"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 60;
		} else if ((methodName.equals("isResExist"))
				&& (descriptor.equals("(Ljava/lang/String;)Z"))) {
			opcode = 61;
		} else if ((methodName.equals("runMap"))
				&& (descriptor.equals("(Ljava/lang/String;III)I"))) {
			opcode = 62;
		} else if ((methodName.equals("clearPngData"))
				&& (descriptor.equals("()V"))) {
			// clearPngData and clearRes each have a no-argument form (63, 73) and a single-string
			// form (7, 8).
			opcode = 63;
		} else if ((methodName.equals("getSoundState"))
				&& (descriptor.equals("()I"))) {
			opcode = 64;
		} else if ((methodName.equals("getSpriteY"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 65;
		} else if ((methodName.equals("setBufferMapWapBaseInfo"))
				&& (descriptor.equals("([S)V"))) {
			opcode = 66;
		} else if ((methodName.equals("isRmsChannelSpaceFull"))
				&& (descriptor.equals("()Z"))) {
			opcode = 67;
		} else if ((methodName.equals("showFrame"))
				&& (descriptor.equals("(Ljava/lang/String;IIZ)V"))) {
			opcode = 68;
		} else if ((methodName.equals("drawPng"))
				&& (descriptor.equals("(Ljava/lang/String;IIIZ)V"))) {
			opcode = 69;
		} else if ((methodName.equals("getMapOffY"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 70;
		} else if ((methodName.equals("runSprite"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 71;
		} else if ((methodName.equals("getSpriteX"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 72;
		} else if ((methodName.equals("clearRes"))
				&& (descriptor.equals("()V"))) {
			opcode = 73;
		} else if ((methodName.equals("setLevelShowInfo"))
				&& (descriptor.equals("(Ljava/lang/String;IZ)V"))) {
			opcode = 74;
		} else if ((methodName.equals("runActLayer"))
				&& (descriptor.equals("(Ljava/lang/String;)V"))) {
			opcode = 75;
		} else if ((methodName.equals("getMapH"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 76;
		} else if ((methodName.equals("getMapOffX"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 77;
		} else if ((methodName.equals("getBufferMapCacheRects"))
				&& (descriptor.equals("(Ljava/lang/String;)[[S"))) {
			opcode = 78;
		} else if ((methodName.equals("resumeSound"))
				&& (descriptor.equals("()V"))) {
			opcode = 79;
		} else if ((methodName.equals("newBufferMap"))
				&& (descriptor.equals("(Ljava/lang/String;II[B)Z"))) {
			opcode = 80;
		} else if ((methodName.equals("setSpriteInfo"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;)V"))) {
			opcode = 81;
		} else if ((methodName.equals("setRmsResChannelMaxSize"))
				&& (descriptor.equals("(I)V"))) {
			opcode = 82;
		} else if ((methodName.equals("getSpriteW"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 83;
		} else if ((methodName.equals("getBufferMapStartCol"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 84;
		} else if ((methodName.equals("getData"))
				&& (descriptor.equals("(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)[B"))) {
			opcode = 85;
		} else if ((methodName.equals("getEffectSoundState"))
				&& (descriptor.equals("(Ljava/lang/String;)I"))) {
			opcode = 86;
		} else if ((methodName.equals("sortSprite"))
				&& (descriptor.equals("([Ljava/lang/String;)[Ljava/lang/String;"))) {
			opcode = 87;
		} else if ((methodName.equals("setSpriteY"))
				&& (descriptor.equals("(Ljava/lang/String;I)V"))) {
			opcode = 88;
		} else if ((methodName.equals("setBufferMapBaseInfo"))
				&& (descriptor.equals("(III)V"))) {
			opcode = 89;
		} else {
			// No pair matched: the failure is logged and -1 is returned, a value dispatch has no
			// case for.
			Logger.logDebug("ERROR:     BaseRes can not find the method:"+methodName+"."+descriptor);
			opcode = -1;
		}
		return opcode;
	}
}
