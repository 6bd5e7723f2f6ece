/*
 * Bridges an interpreter's value stack to the static BaseIO calls. findOpcode turns a method name
 * plus its JVM descriptor into a byte from 1 to 53, or into -1 when no pair matches. dispatch
 * takes that byte, pops the call's arguments off ValueStack, calls the matching BaseIO method and
 * pushes any result back. The two methods share no state, but they share a numbering: each opcode
 * findOpcode returns must select the dispatch case that calls the same method with the same
 * descriptor. Adding or renumbering a call therefore means changing both methods.
 */
package priteRa;

public final class BaseIODispatcher {
	/**
	 * Each case pops the arguments of one BaseIO call from ValueStack in reverse parameter order:
	 * the last parameter is on top and comes off first, and the first parameter comes off last.
	 * Results go back through pushInt, pushLong or pushObject, and boolean results are pushed as 1
	 * for true and 0 for false. An op with no case, including the -1 that findOpcode returns for
	 * an unknown method, pops and pushes nothing.
	 */
	public static void dispatch(byte op) {
		// These three locals are reused across cases. Each case assigns whatever it reads before
		// using it, so no value carries over from one call to the next.
		String str;
		byte[] data;
		int recordId;
		switch (op) {
		case 1:
			// clearRecord takes (String, int), so the record id is on top and is popped before the
			// name.
			recordId = ValueStack.popInt();
			str = (String) ValueStack.popObject();
			BaseIO.clearRecord(str, recordId);
			break;
		case 2:
			str = (String) ValueStack.popObject();
			// readBoolean's result is pushed as an int: true becomes 1 and false becomes 0.
			ValueStack.pushInt(BaseIO.readBoolean(str) ? 1 : 0);
			break;
		case 3:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.getSocketConnectState(str));
			break;
		case 4:
			str = (String) ValueStack.popObject();
			// This openDis takes (byte[], String) with the string last, so the string is on top
			// and the byte array lies beneath it.
			data = (byte[]) ValueStack.popObject();
			BaseIO.openDis(data, str);
			break;
		case 5:
			data = (byte[]) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			BaseIO.readByteArray(str, data);
			break;
		case 6:
			str = (String) ValueStack.popObject();
			// readLong is the only call here that returns a long, so this is the one case that
			// uses pushLong; case 37 is the only one that pops a long.
			ValueStack.pushLong(BaseIO.readLong(str));
			break;
		case 7:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.getSocketConnectPort(str));
			break;
		case 8:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.readInt(str));
			break;
		case 9:
			// Only the value 1 becomes true; 0, 2 or -1 all become false.
			int flag = ValueStack.popInt();
			str = (String) ValueStack.popObject();
			BaseIO.writeBoolean(str, flag == 1);
			break;
		case 10:
			recordId = ValueStack.popInt();
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.isRecordExist(str, recordId) ? 1 : 0);
			break;
		case 11:
			str = (String) ValueStack.popObject();
			BaseIO.closeTCP(str);
			break;
		case 12:
			str = (String) ValueStack.popObject();
			// The short from readShort widens to int with its sign, so -1 is pushed as -1, not
			// 65535.
			ValueStack.pushInt(BaseIO.readShort(str));
			break;
		case 13:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.checkRespData(str) ? 1 : 0);
			break;
		case 14:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.isLocalExit(str) ? 1 : 0);
			break;
		case 15:
			str = (String) ValueStack.popObject();
			ValueStack.pushObject(BaseIO.pollRespData(str));
			break;
		case 16:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.getUDPConnectState(str));
			break;
		case 17:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.httpConfig(str));
			break;
		case 18:
			data = (byte[]) ValueStack.popObject();
			// setRecord takes (String, int, byte[]), so three values come off in the order data,
			// record id, name.
			recordId = ValueStack.popInt();
			str = (String) ValueStack.popObject();
			BaseIO.setRecord(str, recordId, data);
			break;
		case 19:
			str = (String) ValueStack.popObject();
			BaseIO.closeRms(str);
			break;
		case 20:
			ValueStack.pushObject(BaseIO.dos2DataArray((String) ValueStack.popObject()));
			break;
		case 21:
			int intValue = ValueStack.popInt();
			str = (String) ValueStack.popObject();
			BaseIO.writeInt(str, intValue);
			break;
		case 22:
			// The cast keeps only the low 16 bits of the popped int, so 70000 arrives at
			// writeShort as 4464.
			short shortValue = (short) ValueStack.popInt();
			str = (String) ValueStack.popObject();
			BaseIO.writeShort(str, shortValue);
			break;
		case 23:
			// setHttpConnStyle takes a single int and no name. getHttpConnStyle, opcode 52, takes
			// no arguments and pops nothing.
			BaseIO.setHttpConnStyle(ValueStack.popInt());
			break;
		case 24:
			str = (String) ValueStack.popObject();
			BaseIO.closeUDP(str);
			break;
		case 25:
			str = (String) ValueStack.popObject();
			// In this two-string openDis overload, str is the second parameter. It is therefore on
			// top and popped before path, which is passed first.
			String path = (String) ValueStack.popObject();
			BaseIO.openDis(path, str);
			break;
		case 26:
			// For openTCP(String, String, int, int), the timeout is on top, then the port, then the
			// host, then the name.
			int tcpTimeout = ValueStack.popInt();
			int tcpPort = ValueStack.popInt();
			String tcpHost = (String) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.openTCP(str, tcpHost, tcpPort, tcpTimeout) ? 1 : 0);
			break;
		case 27:
			str = (String) ValueStack.popObject();
			ValueStack.pushObject(BaseIO.readUTF(str));
			break;
		case 28:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.isRmsExist(str) ? 1 : 0);
			break;
		case 29:
			str = (String) ValueStack.popObject();
			BaseIO.openDos(str);
			break;
		case 30:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.getUDPConnectPort(str));
			break;
		case 31:
			str = (String) ValueStack.popObject();
			// By its descriptor, pollTCPRespData returns byte[][], which is pushed as one object;
			// pollRespData returns a plain byte[].
			ValueStack.pushObject(BaseIO.pollTCPRespData(str));
			break;
		case 32:
			str = (String) ValueStack.popObject();
			BaseIO.deleteRms(str);
			break;
		case 33:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.readByte(str));
			break;
		case 34:
			// The cast keeps the low 8 bits, so a popped 300 reaches writeByte as 44 and a popped
			// 200 as -56.
			byte byteValue = (byte) ValueStack.popInt();
			str = (String) ValueStack.popObject();
			BaseIO.writeByte(str, byteValue);
			break;
		case 35:
			// As in case 9, only 1 becomes true. The flag is on top because it is sendUDPPacket's
			// last parameter, and the data and then the name come after it.
			boolean send = ValueStack.popInt() == 1;
			data = (byte[]) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			BaseIO.sendUDPPacket(str, data, send);
			break;
		case 36:
			// openUDP uses the same stack layout as openTCP in case 26, and its boolean result is
			// likewise pushed as 1 or 0.
			int timeout = ValueStack.popInt();
			int port = ValueStack.popInt();
			String host = (String) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.openUDP(str, host, port, timeout) ? 1
					: 0);
			break;
		case 37:
			// The value is read with popLong, matching the J in writeLong's descriptor.
			long longValue = ValueStack.popLong();
			str = (String) ValueStack.popObject();
			BaseIO.writeLong(str, longValue);
			break;
		case 38:
			// With four arguments, the method is openHttp's last parameter and the name its first.
			String method = (String) ValueStack.popObject();
			data = (byte[]) ValueStack.popObject();
			String url = (String) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			BaseIO.openHttp(str, url, data, method);
			break;
		case 39:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.checkUDPRespData(str) ? 1 : 0);
			break;
		case 40:
			str = (String) ValueStack.popObject();
			BaseIO.closeDis(str);
			break;
		case 41:
			str = (String) ValueStack.popObject();
			BaseIO.closeHttp(str);
			break;
		case 42:
			// The record id is popped before the name, and getRecord's byte[] result is pushed as
			// an object.
			recordId = ValueStack.popInt();
			str = (String) ValueStack.popObject();
			ValueStack.pushObject(BaseIO.getRecord(str, recordId));
			break;
		case 43:
			data = (byte[]) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			BaseIO.sendTCPPacket(str, data);
			break;
		case 44:
			str = (String) ValueStack.popObject();
			ValueStack.pushObject(BaseIO.pollUDPRespData(str));
			break;
		case 45:
			// writeUTF takes (String, String). The text is the second parameter, so it is on top
			// and the name comes off after it.
			String text = (String) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			BaseIO.writeUTF(str, text);
			break;
		case 46:
			str = (String) ValueStack.popObject();
			BaseIO.closeDos(str);
			break;
		case 47:
			str = (String) ValueStack.popObject();
			ValueStack.pushObject(BaseIO.dis2ByteArray(str));
			break;
		case 48:
			str = (String) ValueStack.popObject();
			ValueStack.pushObject(BaseIO.getSocketConnectHost(str));
			break;
		case 49:
			data = (byte[]) ValueStack.popObject();
			str = (String) ValueStack.popObject();
			BaseIO.writeByteArray(str, data);
			break;
		case 50:
			str = (String) ValueStack.popObject();
			BaseIO.openRms(str);
			break;
		case 51:
			str = (String) ValueStack.popObject();
			ValueStack.pushInt(BaseIO.checkTCPRespData(str) ? 1 : 0);
			break;
		case 52:
			// getHttpConnStyle takes no arguments, so this case pops nothing and only pushes its
			// int result.
			ValueStack.pushInt(BaseIO.getHttpConnStyle());
			break;
		case 53:
			str = (String) ValueStack.popObject();
			ValueStack.pushObject(BaseIO.getUDPConnectHost(str));
			break;
		}
	}

	/**
	 * Resolves a method by both name and JVM descriptor, so overloads get different opcodes:
	 * openDis maps to 4 with ([BLjava/lang/String;)V and to 25 with two strings. Several methods
	 * share a descriptor, such as closeTCP and closeUDP with (Ljava/lang/String;)V, and are told
	 * apart only by name. Each name and descriptor pair appears once, so the order of the tests
	 * does not change which opcode is returned.
	 */
	public static byte findOpcode(String methodName, String desc)

	{
		// Stays -1 unless a branch below matches; dispatch has no case for -1.
		byte opcode = -1;

		if ((methodName.equals("clearRecord"))
				&& (desc.equals("(Ljava/lang/String;I)V"))) {
			opcode = 1;
		} else if ((methodName.equals("readBoolean"))
				&& (desc.equals("(Ljava/lang/String;)Z"))) {
			opcode = 2;
		} else if ((methodName.equals("getSocketConnectState"))
				&& (desc.equals("(Ljava/lang/String;)I"))) {
			opcode = 3;
		} else if ((methodName.equals("openDis"))
				&& (desc.equals("([BLjava/lang/String;)V"))) {
			opcode = 4;
		} else if ((methodName.equals("readByteArray"))
				&& (desc.equals("(Ljava/lang/String;[B)V"))) {
			opcode = 5;
		} else if ((methodName.equals("readLong"))
				&& (desc.equals("(Ljava/lang/String;)J"))) {
			opcode = 6;
		} else if ((methodName.equals("getSocketConnectPort"))
				&& (desc.equals("(Ljava/lang/String;)I"))) {
			opcode = 7;
		} else if ((methodName.equals("readInt"))
				&& (desc.equals("(Ljava/lang/String;)I"))) {
			opcode = 8;
		} else if ((methodName.equals("writeBoolean"))
				&& (desc.equals("(Ljava/lang/String;Z)V"))) {
			opcode = 9;
		} else if ((methodName.equals("isRecordExist"))
				&& (desc.equals("(Ljava/lang/String;I)Z"))) {
			opcode = 10;
		} else if ((methodName.equals("closeTCP"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 11;
		} else if ((methodName.equals("readShort"))
				&& (desc.equals("(Ljava/lang/String;)S"))) {
			opcode = 12;
		} else if ((methodName.equals("checkRespData"))
				&& (desc.equals("(Ljava/lang/String;)Z"))) {
			opcode = 13;
		} else if ((methodName.equals("isLocalExit"))
				&& (desc.equals("(Ljava/lang/String;)Z"))) {
			opcode = 14;
		} else if ((methodName.equals("pollRespData"))
				&& (desc.equals("(Ljava/lang/String;)[B"))) {
			opcode = 15;
		} else if ((methodName.equals("getUDPConnectState"))
				&& (desc.equals("(Ljava/lang/String;)I"))) {
			opcode = 16;
		} else if ((methodName.equals("httpConfig"))
				&& (desc.equals("(Ljava/lang/String;)I"))) {
			opcode = 17;
		} else if ((methodName.equals("setRecord"))
				&& (desc.equals("(Ljava/lang/String;I[B)V"))) {
			opcode = 18;
		} else if ((methodName.equals("closeRms"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 19;
		} else if ((methodName.equals("dos2DataArray"))
				&& (desc.equals("(Ljava/lang/String;)[B"))) {
			opcode = 20;
		} else if ((methodName.equals("writeInt"))
				&& (desc.equals("(Ljava/lang/String;I)V"))) {
			opcode = 21;
		} else if ((methodName.equals("writeShort"))
				&& (desc.equals("(Ljava/lang/String;S)V"))) {
			opcode = 22;
		} else if ((methodName.equals("setHttpConnStyle"))
				&& (desc.equals("(I)V"))) {
			opcode = 23;
		} else if ((methodName.equals("closeUDP"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 24;
		} else if ((methodName.equals("openDis"))
				&& (desc.equals("(Ljava/lang/String;Ljava/lang/String;)V"))) {
			opcode = 25;
		} else if ((methodName.equals("openTCP")) && (desc
				.equals("(Ljava/lang/String;Ljava/lang/String;II)Z"))) {
			opcode = 26;
		} else if ((methodName.equals("readUTF"))
				&& (desc.equals("(Ljava/lang/String;)Ljava/lang/String;"))) {
			opcode = 27;
		} else if ((methodName.equals("isRmsExist"))
				&& (desc.equals("(Ljava/lang/String;)Z"))) {
			opcode = 28;
		} else if ((methodName.equals("openDos"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 29;
		} else if ((methodName.equals("getUDPConnectPort"))
				&& (desc.equals("(Ljava/lang/String;)I"))) {
			opcode = 30;
		} else if ((methodName.equals("pollTCPRespData"))
				&& (desc.equals("(Ljava/lang/String;)[[B"))) {
			// [[B is byte[][], the return type of pollTCPRespData and of pollUDPRespData (opcode
			// 44); pollRespData's [B is a single byte array.
			opcode = 31;
		} else if ((methodName.equals("deleteRms"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 32;
		} else if ((methodName.equals("readByte"))
				&& (desc.equals("(Ljava/lang/String;)B"))) {
			opcode = 33;
		} else if ((methodName.equals("writeByte"))
				&& (desc.equals("(Ljava/lang/String;B)V"))) {
			opcode = 34;
		} else if ((methodName.equals("sendUDPPacket"))
				&& (desc.equals("(Ljava/lang/String;[BZ)V"))) {
			opcode = 35;
		} else if ((methodName.equals("openUDP")) && (desc
				.equals("(Ljava/lang/String;Ljava/lang/String;II)Z"))) {
			opcode = 36;
		} else if ((methodName.equals("writeLong"))
				&& (desc.equals("(Ljava/lang/String;J)V"))) {
			opcode = 37;
		} else if ((methodName.equals("openHttp"))
				&& (desc.equals("(Ljava/lang/String;Ljava/lang/String;[BLjava/lang/String;)V"))) {
			opcode = 38;
		} else if ((methodName.equals("checkUDPRespData"))
				&& (desc.equals("(Ljava/lang/String;)Z"))) {
			opcode = 39;
		} else if ((methodName.equals("closeDis"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 40;
		} else if ((methodName.equals("closeHttp"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 41;
		} else if ((methodName.equals("getRecord"))
				&& (desc.equals("(Ljava/lang/String;I)[B"))) {
			opcode = 42;
		} else if ((methodName.equals("sendTCPPacket"))
				&& (desc.equals("(Ljava/lang/String;[B)V"))) {
			opcode = 43;
		} else if ((methodName.equals("pollUDPRespData"))
				&& (desc.equals("(Ljava/lang/String;)[[B"))) {
			opcode = 44;
		} else if ((methodName.equals("writeUTF"))
				&& (desc.equals("(Ljava/lang/String;Ljava/lang/String;)V"))) {
			opcode = 45;
		} else if ((methodName.equals("closeDos"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 46;
		} else if ((methodName.equals("dis2ByteArray"))
				&& (desc.equals("(Ljava/lang/String;)[B"))) {
			opcode = 47;
		} else if ((methodName.equals("getSocketConnectHost"))
				&& (desc.equals("(Ljava/lang/String;)Ljava/lang/String;"))) {
			opcode = 48;
		} else if ((methodName.equals("writeByteArray"))
				&& (desc.equals("(Ljava/lang/String;[B)V"))) {
			opcode = 49;
		} else if ((methodName.equals("openRms"))
				&& (desc.equals("(Ljava/lang/String;)V"))) {
			opcode = 50;
		} else if ((methodName.equals("checkTCPRespData"))
				&& (desc.equals("(Ljava/lang/String;)Z"))) {
			opcode = 51;
		} else if ((methodName.equals("getHttpConnStyle"))
				&& (desc.equals("()I"))) {
			opcode = 52;
		} else if ((methodName.equals("getUDPConnectHost"))
				&& (desc.equals("(Ljava/lang/String;)Ljava/lang/String;"))) {
			opcode = 53;
		} else {
			// The log joins the name and descriptor with a dot, and opcode stays -1.
			DebugLog.logDebug("ERROR:     BaseIO can not find the method:"
					+ methodName + "." + desc);
		}
		return opcode;
	}

}
