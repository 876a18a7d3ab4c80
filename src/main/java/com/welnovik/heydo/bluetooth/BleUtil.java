/*
 * Builds outgoing command frames for the device and parses the frames it sends back, with a set of
 * byte helpers and a blocking byte buffer. A frame starts with byte 84 and ends with 83. Inside
 * the frame, encoding escapes the bytes 84, 83 and 82 as two-byte pairs and decoding restores
 * them, and a table-driven CRC16 over the body guards each frame. packagingCommand fills the body
 * from BleConstant's equipment code and command table, adds the CRC, then escapes and wraps the
 * result. BleCommand and BleMessage split a received frame into header fields, a command-table
 * row, a payload and an isRight result, and each BleMessage subclass then reads that payload into
 * typed fields or JSON. The number helpers treat multi-byte values as big-endian, and BleQueue
 * lets writer threads wait for room while readers copy bytes from its front or drop them.
 */
package com.welnovik.heydo.bluetooth;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to packing or unpacking the command Which received by the Intelligent cup
 * 
 */
public final class BleUtil {
	
	/**
	 * This class is to save the information After unpacking the command
	 *
	 */
	public static class BleCommand {
		
		/**
		 * Count of re-send
		 */
		public static int reSendCount = 0;

		/**
		 * The command received
		 */
		private byte[] cmdBytes = null;
		
		/**
		 * head The first byte of command 
		 */
		public byte head = 0;
		
		/**
		 * equCode EquipmentCoding of the intelligent cup 
		 */
		public byte[] equCode = new byte[6];
		
		/**
		 * tolPack Count of data's package which device will send to phone 
		 */
		public int totalPackages = BleConstant.FILLER_INT;
		
		/**
		 * curPack Current order of package
		 */
		public int currentPackage = BleConstant.FILLER_INT;
		
		/**
		 * index The only 2 byte number which indicates the type of data
		 */
		public int index = BleConstant.FILLER_INT;
		
		/**
		 * ackCode The ack byte of command
		 */
		public byte ackCode = BleConstant.FILLER_BYTE;
		
		/**
		 * data Data of command
		 */
		public byte[] data = null;
		
		/**
		 * end The last byte of command 
		 */
		public byte end = 0;
		
		/**
		 * isRight The truth value of this command
		 * true - right, false - wrong
		 */
		public boolean isRight = false;
		
		/**
		 * Unescapes the raw frame with decoding, then reads it left to right with a running
		 * offset: head, six-byte equipment code, total and current package counts, a two-byte
		 * command code looked up in BleConstant.commandTable, the ack byte, a two-byte length, the
		 * data, two CRC bytes and the end byte. isRight becomes true only when both CRC bytes
		 * match, the code is found in the table and the length is usable. cmdBytes keeps the raw,
		 * still escaped array for getBytes and toString.
		 */
		public BleCommand(byte[] command) {
			
			this.cmdBytes = command;
			
			// The local index is the read offset into the decoded array, while this.index is the
			// command-table row found below.
			int index = 0, lengOfData;
			byte[] tempData = null, decodedData = null, crcData = null;
			
			// Every offset below refers to the decoded array, because each escape pair in the raw
			// frame would shift all later fields by one byte.
			decodedData = BleUtil.decoding(this.cmdBytes);
			
			head = decodedData[index ++];
			
			System.arraycopy(decodedData, index, equCode, 0, equCode.length);
			
			index += equCode.length;
			
			tempData = new byte[2];
			System.arraycopy(decodedData, index, tempData, 0, tempData.length);
			// Package counts are single bytes read as unsigned, so 0xFF arrives as -1 and becomes
			// 255.
			totalPackages = tempData[0];
			if(totalPackages < 0) {
				totalPackages += 256;
			}
			currentPackage = tempData[1];
			if(currentPackage < 0) {
				currentPackage += 256;
			}
			
			index += tempData.length;
			
			// The row is reset to the filler first, so a code that is missing from the table keeps
			// the filler and forces isRight to false below.
			this.index = BleConstant.FILLER_INT;
			tempData = new byte[2];
			System.arraycopy(decodedData, index, tempData, 0, tempData.length);
			// Linear search in which the matching row position becomes the message type; for
			// example, a match in row 17 sets this.index to 17, the value that BleWrtImg switches
			// on.
			for(int tempInt = 0; tempInt < BleConstant.commandTable.length; tempInt ++) {
				if(BleConstant.commandTable[tempInt][0] == tempData[0] 
						&& BleConstant.commandTable[tempInt][1] == tempData[1]) {
					this.index = tempInt;
					break;
				}
			}
			
			index += tempData.length;
			
			// One ack byte sits between the command code and the length in this layout.
			ackCode = decodedData[index++];
			
			tempData = new byte[2];
			
			System.arraycopy(decodedData, index, tempData, 0, tempData.length);
			// The length is two big-endian bytes read as unsigned, so it ranges from 0 to 65535,
			// and any value above 2048 is treated as invalid.
			lengOfData = BleUtil.bytesToInt(tempData, false);
			index += tempData.length;
			
			// An invalid length is replaced by the filler, which makes the isRight chain below end
			// false whatever the CRC bytes hold.
			if(lengOfData < 0 || lengOfData > 2048) {
				lengOfData = BleConstant.FILLER_INT;
				data = null;
			} else if(0 == lengOfData){
				data = null;
			}
			else {
				data = new byte[lengOfData];
				System.arraycopy(decodedData, index, data, 0, data.length);
				index += data.length;
			}
			
			// The CRC covers everything after the head up to the byte before the CRC pair. In a
			// decoded frame of 20 bytes that is positions 1 to 16, with the CRC at 17 and 18 and
			// the end byte at 19. The span comes from the array length, not from the parsed data
			// length.
			crcData = BleUtil.getCrc16(decodedData, 1, decodedData.length - 1 - 2 - 1);
			
			// Each test in the chain uses one CRC byte as it is checked, high byte first, then low
			// byte, and the table and length checks come after both.
			if(null != crcData) {
				if(crcData[0] != decodedData[index ++]) {
					isRight = false;
				} else if(crcData[1] != decodedData[index ++]) {
					isRight = false;
				} else if(this.index == BleConstant.FILLER_INT 
						|| lengOfData == BleConstant.FILLER_INT) {
					isRight = false;
				} else {
					isRight = true;
				}
			} else {
				isRight = false;
			}
			
			// decoding has already required the frame's last byte to be 83, so end is only stored
			// and not checked again.
			this.end = decodedData[index];
		}
		
		/**
		 * Copies field by field. data gets a fresh array, so the copy's payload can be changed on
		 * its own, and an empty payload becomes null. cmdBytes stays shared with the source. A
		 * null source is only logged, so every field keeps its default and isRight stays false.
		 */
		public BleCommand(BleCommand command) {
			if(null == command) {
				Log.w(TAG, "The command is null!");
				return;
			}
			
			this.cmdBytes = command.cmdBytes;
			head = command.head;
			System.arraycopy(command.equCode, 0, this.equCode, 0, this.equCode.length);
			totalPackages = command.totalPackages;
			currentPackage = command.currentPackage;
			index = command.index;
			ackCode = command.ackCode;
			if(null == command.data || 0 == command.data.length) {
				data = null;
			} else {
				data = new byte[command.data.length];
				System.arraycopy(command.data, 0, data, 0, data.length);
			}
			end = command.end;
			isRight = command.isRight;
		}
		
		/**
		 * Each call increments the static reSendCount, which all BleCommand objects share, and
		 * returns the stored escaped frame itself rather than a copy.
		 */
		public byte[] getBytes() {
			reSendCount ++;
			return cmdBytes;
		}
		
		/**
		 * Writes the raw frame as space-separated hex; for example, bytes 84 and -1 give "54 FF ".
		 */
		@Override
		public String toString() {
			
			StringBuilder strBuilder = new StringBuilder(cmdBytes.length);
			for(byte tempByte : cmdBytes) {
				strBuilder.append(String.format("%02X ", tempByte));
			}
			
			return strBuilder.toString();
		}
	}
	
	/**
	 * This class is to save the information of the device's message by unpacking the Return Message
	 *
	 */
	public static class BleMessage {
		
		/**
		 * Message received from the device
		 */
		public byte[] msgBytes = null;
		
		/**
		 * head The first byte of command
		 */
		public byte head = 0;
		
		/**
		 * equCode EquipmentCoding of the intelligent cup
		 */
		public byte[] equCode = new byte[6];
		
		/**
		 * totalPackages Count of data's package which device will send to phone
		 */
		public int totalPackages = BleConstant.FILLER_INT;
		
		/**
		 * currentPackage Current order of package
		 */
		public int currentPackage = BleConstant.FILLER_INT;
		
		/**
		 * isSuccess The sign of success, true when the status byte is 0
		 */
		public boolean isSuccess = false;
		
		/**
		 * index The only 2 byte number which indicates the type of data
		 */
		public int index = BleConstant.FILLER_INT;
		
		/**
		 * data Data of Message
		 */
		public byte[] data = null;
		
		/**
		 * end The last byte of command 
		 */
		public byte end = 0;
		
		/**
		 * isRight The truth value of this command
		 * true - right, false - wrong
		 */
		public boolean isRight = false;
		
		/**
		 * Reads the frame as given, with no unescaping: head, equipment code, two package-count
		 * bytes, a status byte, the two-byte command code, the two-byte length, data, CRC and end
		 * byte. Unlike BleCommand, the byte after the package counts is a status byte and comes
		 * before the command code, and no ack byte follows it. isRight follows the same rules as
		 * in BleCommand.
		 */
		public BleMessage(byte[] message) {
			msgBytes = message;
			
			int index = 0, lengOfData;
			byte[] tempData = null, crcData = null;
			
			head = message[index ++];

			System.arraycopy(message, index, equCode, 0, equCode.length);
			index += equCode.length;

			tempData = new byte[2];
			System.arraycopy(message, index, tempData, 0, tempData.length);
			// Both counts are read as unsigned bytes, so a value of -1 becomes 255.
			totalPackages = tempData[0];
			if(totalPackages < 0) {
				totalPackages += 256;
			}
			currentPackage = tempData[1];
			if(currentPackage < 0) {
				currentPackage += 256;
			}
			index += tempData.length;

			
			// The status byte counts as success only when it is 0, and any other value leaves
			// isSuccess false.
			if(0 == message[index ++]) {
				isSuccess = true;
			}

			this.index = BleConstant.FILLER_INT;
			tempData = new byte[2];
			System.arraycopy(message, index, tempData, 0, tempData.length);
			// The row lookup is the same linear search over BleConstant.commandTable as in
			// BleCommand.
			for(int tempInt = 0; tempInt < BleConstant.commandTable.length; tempInt ++) {
				if(BleConstant.commandTable[tempInt][0] == tempData[0] 
						&& BleConstant.commandTable[tempInt][1] == tempData[1]) {
					this.index = tempInt;
					break;
				}
			}

			tempData = new byte[2];
			// The source position uses index += 2, which first steps past the two command-code
			// bytes and then reads the length from there.
			System.arraycopy(message, index += tempData.length, tempData, 0, tempData.length);
			lengOfData = BleUtil.bytesToInt(tempData, false);
			index += tempData.length;

			// Lengths above 2048 are swapped for the filler, and zero gives a null payload,
			// exactly as in BleCommand.
			if(lengOfData < 0 || lengOfData > 2048) {
				lengOfData = BleConstant.FILLER_INT;
				data = null;
			} else if(0 == lengOfData){
				data = null;
			}
			else {
				data = new byte[lengOfData];
				System.arraycopy(message, index, data, 0, data.length);
				index += data.length;
			}
			
			// The CRC spans position 1 to four bytes before the end, which leaves out the head,
			// the two CRC bytes and the end byte.
			crcData = BleUtil.getCrc16(message, 1, message.length - 1 - 2 - 1);
			
			if(null != crcData) {
				if(crcData[0] != message[index ++]) {
					isRight = false;
				} else if(crcData[1] != message[index ++]) {
					isRight = false;
				} else if(this.index == BleConstant.FILLER_INT 
						|| lengOfData == BleConstant.FILLER_INT) {
					isRight = false;
				} else {
					isRight = true;
				}
			} else {
				isRight = false;
			}
			
			end = message[index];
		}
		
		/**
		 * Same field-by-field copy as BleCommand's copy constructor. Every subclass constructor
		 * that takes a BleMessage comes through here, so it shares msgBytes with the source and
		 * gets its own copy of data, with an empty payload turned into null.
		 */
		public BleMessage(BleMessage message) {
			if(null == message) {
				Log.w(TAG, "The message is null!");
			}
			
			msgBytes = message.msgBytes;
			head = message.head;
			System.arraycopy(message.equCode, 0, equCode, 0, equCode.length);
			totalPackages = message.totalPackages;
			currentPackage = message.currentPackage;
			isSuccess = message.isSuccess;
			index = message.index;
			if(null == message.data || 0 == message.data.length) {
				data = null;
			} else {
				data = new byte[message.data.length];
				System.arraycopy(message.data, 0, data, 0, data.length);
			}
			end = message.end;
			isRight = message.isRight;
		}
		
		/**
		 * Writes the received bytes as space-separated two-digit hex.
		 */
		@Override
		public String toString() {
			
			StringBuilder strBuilder = new StringBuilder(msgBytes.length);
			for(byte tempByte : msgBytes) {
				strBuilder.append(String.format("%02X ", tempByte));
			}
			
			return strBuilder.toString();
		}
	}
	
	/**
	 * This class is to save information of the write image Return Message
	 *
	 */
	public static final class BleWrtImg extends BleMessage {
		
		/**
		 * Length of BleMessage's data
		 */
		public int dataLength = BleConstant.FILLER_INT;
		
		/**
		 * imgIndex The index of loaded image
		 */
		public int imgIndex = BleConstant.FILLER_INT;
		
		/**
		 * curPack current count of Loaded package of data
		 */
		public int curPack = BleConstant.FILLER_INT;
		
		/**
		 * tolPack total count of data's package
		 */
		private int tolPack = BleConstant.FILLER_INT;
		
		/**
		 * isSuccess The sign of success
		 */
		public boolean isSuccess = true;
		
		/**
		 * remain The remain of data
		 */
		private byte[] remain = null;
		
		/**
		 * isRight The truth value of this command
		 * true - right, false - wrong
		 */
		public boolean isRight = true;
		
		/**
		 * After the base constructor checks the frame, the command row sets how many payload bytes
		 * to expect and the total package count that toString reports. Rows other than 17, 20 and
		 * 30 leave every image field at its filler. This class declares its own isSuccess and
		 * isRight, separate from BleMessage's fields of the same names, and super.isRight here is
		 * the frame check.
		 */
		public BleWrtImg(byte[] message) {
			
			super(message);
			if(!super.isRight) {
				Log.i(TAG, "Data is wrong!");
				return;
			}
			
			// The table row sets the layout, for example row 20 expects 10 payload bytes and a
			// total of 32 packages.
			switch (index) {
			case 17:
				dataLength = 38;
				tolPack = 1024;
				break;
			case 20:
				dataLength = 10;
				tolPack = 32;
				break;
			case 30:
				dataLength = 70;
				tolPack = 512;
				break;
			default:
				return;
			}
			
			initialize(data);
		}
		
		/**
		 * Works from an already parsed message: the row comes from message.index and the payload
		 * from message.data, and this path does not consult the base isRight.
		 */
		public BleWrtImg(BleMessage message) {
			super(message);
			
			switch (message.index) {
			case 17:
				dataLength = 38;
				tolPack = 1024;
				break;
			case 20:
				dataLength = 10;
				tolPack = 32;
				break;
			case 30:
				dataLength = 70;
				tolPack = 512;
				break;
			default:
				return;
			}
			
			initialize(message.data);
		}
		
		/**
		 * Payload layout: image index (two bytes, big-endian, unsigned), current package (two
		 * bytes), two status bytes, then dataLength minus 6 remaining bytes. Success needs both
		 * status bytes to be 0. A payload whose length differs from dataLength is ignored. For row
		 * 17, a 38-byte payload leaves 32 remaining bytes.
		 */
		private void initialize(byte[] data) {
			if(null == data || dataLength != data.length) {
				
				return;
			}
			
			int offset = 0;
			byte[] tempData = null;
			
			tempData = new byte[2];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			imgIndex = BleUtil.bytesToInt(tempData, false);
			offset += tempData.length;
			
			// tempData is reused without reallocating because the current package is also two
			// bytes.
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			curPack = BleUtil.bytesToInt(tempData, false);
			offset += tempData.length;
			
			// When the first status byte is nonzero, the second is skipped rather than read, so
			// remain always starts at offset 6.
			if(0 == data[offset ++]) {
				isSuccess = (0 == data[offset ++]);
			} else {
				isSuccess = false;
				offset ++;
			}
			
			remain = new byte[dataLength - 6];
			System.arraycopy(data, offset, remain, 0, remain.length);
		}

		/**
		 * tolPack is the expected total from the constructor's switch, not a value read from the
		 * payload.
		 */
		@Override
		public String toString() {
			String strReturn = "Accuracy?: ";
			
			strReturn += isRight;
			strReturn += '\n';
			
			strReturn += String.format("imgIndex: %d\ncurPack: %d/%d\nisSuccess:",
					imgIndex, curPack, tolPack);
			strReturn += isSuccess;
			
			return strReturn;
		}
	}
	
	/**
	 * Each constant's number is the package size, in bytes, that BleImg4Send cuts the image into.
	 */
	public enum WriteType {
		Type_32, Type_64, Type_128, Type_256, Type_512, Type_1024
	}
	
	/**
	 * This class is to get the information when writing the image of LCD
	 *
	 */
	public static final class BleImg4Send {
		
		/**
		 * tolPackage Sum of full package of data
		 */
		private int tolPackage = BleConstant.FILLER_INT;
		
		/**
		 * sizeOfPackage Size of every package
		 */
		private int sizeOfPackage = BleConstant.FILLER_INT;
		
		/**
		 * indexOfImg Index of data
		 */
		private int indexOfImg = BleConstant.FILLER_INT;
		
		/**
		 * dataOfImg All data of image which need to write
		 */
		private byte[] dataOfImg = null;
		
		/**
		 * Constructor of BleImg4Send
		 * @param writeType Size of package
		 * @param index index of data
		 * @param data All data of image which need to write, 32768 bytes
		 * 
		 */
		public BleImg4Send(WriteType writeType, int index, byte[] data) {
			// The image must be exactly 32768 bytes and the index must not be negative. Otherwise
			// every field is set to its invalid marker, and isValid, getTolPackNum and getIndex
			// report that.
			if(index < 0 || null == data || 32768 != data.length) {
				dataOfImg = null;
				tolPackage = BleConstant.FILLER_INT;
				sizeOfPackage = BleConstant.FILLER_INT;
				indexOfImg = BleConstant.FILLER_INT;
				
				Log.w(TAG, "Something is wrong with the data.");
				return;
			}
			
			// tolPackage is the image size divided by the package size; for example, Type_256
			// gives 32768 / 256 = 128 packages. Every listed size divides 32768 evenly, so there
			// is no partial last package.
			switch (writeType) {
			case Type_32:
				sizeOfPackage = 32;
				tolPackage = 32768 / sizeOfPackage;
				break;
			case Type_64:
				sizeOfPackage = 64;
				tolPackage = 32768 / sizeOfPackage;
				break;
			case Type_128:
				sizeOfPackage = 128;
				tolPackage = 32768 / sizeOfPackage;
				break;
			case Type_256:
				sizeOfPackage = 256;
				tolPackage = 32768 / sizeOfPackage;
				break;
			case Type_512:
				sizeOfPackage = 512;
				tolPackage = 32768 / sizeOfPackage;
				break;
			case Type_1024:
				sizeOfPackage = 1024;
				tolPackage = 32768 / sizeOfPackage;
				break;
			default:
				break;
			}
			
			indexOfImg = index;
			// The image is copied, so later changes to the caller's array do not reach the
			// packages.
			dataOfImg = new byte[data.length];
			System.arraycopy(data, 0, dataOfImg, 0, data.length);
		}
		
		/**
		 * Get total count of full package
		 * @return Total count of full package 
		 * 
		 */
		public int getTolPackNum() {
			// Returns the filler instead of the stored count when construction rejected the input.
			return false == isValid() ? BleConstant.FILLER_INT : tolPackage;
		}
		
		/**
		 * Index of corresponding data
		 * @return Index of data
		 * 
		 */
		public int getIndex() {
			return false == isValid() ? BleConstant.FILLER_INT : indexOfImg;
		}
		
		/**
		 * Get the validity of the data
		 * @return true - validity, false - not validity 
		 * 
		 */
		public boolean isValid() {
			// Validity rests only on whether the constructor kept a copy of the image.
			return null != dataOfImg;
		}
		/**
		 * Get the one package of data
		 * @return The specific package of data 
		 * 
		 */
		public byte[] getPackage(int curPac) {
			// Returns a fresh copy of package curPac, taken from offset curPac * sizeOfPackage;
			// with Type_256, package 3 covers bytes 768 to 1023. An invalid object, or an index
			// outside 0 to tolPackage - 1, gives null.
			byte[] dataOfPack = null;
			
			if(null != dataOfImg && curPac >= 0 && curPac < tolPackage) {
				dataOfPack = new byte[sizeOfPackage];
				System.arraycopy(dataOfImg, curPac * sizeOfPackage, dataOfPack, 0, sizeOfPackage);
			}
			
			return dataOfPack;
		}
	}
	
	/**
	 * This class is corresponding to Crc(CRC Verification) of image or language
	 *
	 */
	public static final class BleImgCrc extends BleMessage {
	
		/**
		 * The payload is six bytes: image index (two), two status bytes and a two-byte CRC.
		 */
		private static final int DATA_IMGCRC_SIZE = 6;
		public int imgIndex = BleConstant.FILLER_INT;
		/**
		 * These fields are declared apart from BleMessage's isSuccess and isRight of the same
		 * names, and only initialize sets them.
		 */
		public boolean isSuccess = false;
		private byte[] imgCrc = null;
		public boolean isRight = true;
		
		/**
		 * The payload is read only when the frame passed the base check. Otherwise imgIndex,
		 * isSuccess and imgCrc keep their defaults.
		 */
		public BleImgCrc(byte[] data) {
			super(data);
			
			if(!super.isRight) {
				Log.i(TAG, "Data is wrong!");
				return;
			}
			
			initialize(super.data);
		}
		
		/**
		 * Reads message.data directly and does not look at the base isRight.
		 */
		public BleImgCrc(BleMessage message) {
			super(message);
			
			initialize(message.data);
		}
		
		/**
		 * A payload that is not exactly six bytes sets this class's isRight to false and leaves
		 * the other fields alone. Success needs both status bytes to be 0. The CRC is always taken
		 * from offsets 4 and 5, because a nonzero first status byte still steps over the second.
		 */
		private void initialize(byte[] data) {
            if(null == data || DATA_IMGCRC_SIZE != data.length) {
				isRight = false;
				return;
			}

			int offset = 0;
			byte[] tempData = null;

			tempData = new byte[2];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			imgIndex = BleUtil.bytesToInt(tempData, false);
			offset += tempData.length;

			if(0 == data[offset ++]) {
				isSuccess = (0 == data[offset ++]);
			} else {
				isSuccess = false;
				offset ++;
			}
			
			imgCrc = new byte[2];
			System.arraycopy(data, offset, imgCrc, 0, imgCrc.length);
		}

		/**
		 * imgCrc stays null whenever initialize did not get a six-byte payload, which is why that
		 * case needs its own branch.
		 */
		@Override
		public String toString() {
			String strReturn = "Accuracy?: ";
			
			strReturn += isRight;
			strReturn += '\n';
			
			if(null != imgCrc) {
				strReturn += String.format("imgIndex: %d\nimgCrc[0]: %02X\nimgCrc[1]: %02X\nisSuccess:",
						imgIndex, imgCrc[0], imgCrc[1]);
			} else {
				strReturn += String.format("imgIndex: %d\nimgCrc: null\nisSuccess:",
						imgIndex);
			}
			
			strReturn += isSuccess;
			
			return strReturn;
		}
	}
	
	/**
	 * BleCurrentStaus1 holds the current status 1 of the cup
	 *
	 */
	public static final class BleCurrentStaus1 extends BleMessage {
		/**
		 * A sixteen-byte code read from the payload, separate from the six-byte equCode that
		 * BleMessage reads from the frame header.
		 */
		public byte[] equCode = new byte[16];
		public Date timeStamp;
		public float temperature = BleConstant.FILLER_FLOAT;
		public float waterVolum = BleConstant.FILLER_FLOAT;
		public float curWaterQuantity =  BleConstant.FILLER_FLOAT;
		public float lastWaterQuantity = BleConstant.FILLER_FLOAT;
		public byte warnDrinking = BleConstant.FILLER_BYTE;
		public int powerVolum = BleConstant.FILLER_INT;
		public int newDrinkingRecords = BleConstant.FILLER_INT;
		public int newWarningRecords = BleConstant.FILLER_INT;
		public int newWorkingRecords = BleConstant.FILLER_INT;

        /**
         * Set true only after initialize has read the full 66-byte layout.
         */
        public boolean isRight = false;

		/**
		 * Device state values read one per byte (two or four bytes for the wider ones). They keep
		 * their starting values until initialize fills them.
		 */
		private int CupTopTouchState = BleConstant.FILLER_INT;
		private int CupMiddleTouchState = -1;
		private int ThreeDOutputState = -1;
		private int VibrationTransducer = -1;
		private int ChargeStateOrRecource = -1;
		private int LCDPowerState = -1;
		private int LCDScreenShowState = -1;
		private int LEDShowState = -1;
		private int TouchPowerState = -1;
		private int ThreeDPowerState = -1;
		private int BreathLightShowFrequency = -1;
		private int BreathLightShowModel = -1;
		private long TodayDrinkAmountOfWater = -1L;
		private int BatteryVoltage = -1;
		private int BluetoothConnectState = -1;
		private int blutoothmac = -1;
		private int reststatus = -1;
		private Date nextdrinknoticetime;
		
		/**
		 * Reads the payload only when the base frame check passed.
		 */
		public BleCurrentStaus1(byte[] data) {
			super(data);
			
			if(!super.isRight) {
				Log.i(TAG, "Data is wrong!");
				return;
			}
			
			initialize(super.data);
		}
		
		/**
		 * Reads message.data directly, without consulting the base isRight.
		 */
		public BleCurrentStaus1(BleMessage message) {
			super(message);
			
			initialize(message.data);
		}
		
		/**
		 * Payload offsets: 0 equipment code (16 bytes), 16 time in seconds (4), 20 temperature (2,
		 * signed, hundredths), 22 water volume (2, tenths), 24 current and 26 last water quantity
		 * (2 each, hundredths), 28 warning byte, 29 power byte, 30, 32 and 34 three record counts
		 * (2 each), 36 to 47 twelve one-byte states, 48 today's total (4), 52 battery voltage (2),
		 * 54 connect state, 55 six skipped bytes, 61 rest status, 62 next notice time (4). Shorter
		 * payloads are ignored, and bytes past 66 are never read.
		 */
		private void initialize(byte[] data){
            Log.d("BleUtil", "data length:" + (null == data ? 0 : data.length));
            if(null == data || data.length < 66) {

			    return;
		    }
		
		    int offset = 0;
		    byte[] tempData = null;
		
	        System.arraycopy(data, offset, equCode, 0, equCode.length);
	        offset += equCode.length;
	        
	        tempData = new byte[4];
	        // get timeStamp as ms
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        // The seconds are multiplied as a long so the milliseconds do not overflow int; for
	        // example, 3,000,000 seconds become 3,000,000,000 ms, which is above int's maximum.
	        long mSec = BleUtil.bytesToInt(tempData, false) * 1000L;
            Log.d("BleUtil", "timeStamp mSec" + mSec);
	        timeStamp = new Date(mSec);
	        offset += tempData.length;

	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        // Temperature is the only value here read as signed. 0x09 0xC4 gives 2500, or 25.00,
	        // while 0xFF 0x38 gives -200, or -2.00, which is then clamped to 0.
	        temperature = (float)BleUtil.bytesToInt(tempData, true) / 100;
	        if(temperature < 0)
	        {
	        	temperature = 0;
	        }
	        offset += tempData.length;
	        
	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        // Unsigned tenths, so 0x01 0xF4 (500) gives 50.0.
	        waterVolum = (float)BleUtil.bytesToInt(tempData, false) / 10;
			if(waterVolum < 0)
			{
				waterVolum = 0;
			}
	        offset += tempData.length;
	        
	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);

	        // Unsigned hundredths, so 0x01 0xF4 (500) gives 5.00.
	        curWaterQuantity = (float)BleUtil.bytesToInt(tempData, false) / 100;
			if(curWaterQuantity< 0)
			{
				curWaterQuantity = 0;
			}
	        offset += tempData.length;
	
	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        lastWaterQuantity = (float)BleUtil.bytesToInt(tempData, false) / 100;
	        offset += tempData.length;
	        
	        // Stored as the raw signed byte.
	        warnDrinking = data[offset ++];
	        
	        // Read as unsigned, so 0xC8 gives 200 instead of -56.
	        powerVolum = data[offset ++];
	        if(powerVolum < 0) {
	        	powerVolum += 256;
	        }
	        
	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        newDrinkingRecords = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        newWarningRecords = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        newWorkingRecords = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        // Each one-byte state goes through bytesToInt as unsigned, so its value lies between 0
	        // and 255.
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        CupTopTouchState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        CupMiddleTouchState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        ThreeDOutputState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        VibrationTransducer = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        ChargeStateOrRecource = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        LCDPowerState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        LCDScreenShowState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        LEDShowState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	        
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        TouchPowerState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        ThreeDPowerState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        BreathLightShowFrequency = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        BreathLightShowModel = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	
	        tempData = new byte[4];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
			// Four bytes fill the whole int, so a first byte of 0x80 or above gives a negative
			// number even when read as unsigned, and the clamp turns that into 0.
			TodayDrinkAmountOfWater = (long)BleUtil.bytesToInt(tempData, false);
			if(TodayDrinkAmountOfWater < 0)
			{
				TodayDrinkAmountOfWater = 0;
			}
	        offset += tempData.length;
	
	        tempData = new byte[2];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        BatteryVoltage = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	
	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        BluetoothConnectState = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;
	
	        // skip the 6 bytes of bluetooth mac
	        tempData = new byte[6];
	        // Only the offset moves, and the array is allocated just for its length.
	        offset += tempData.length;

	        tempData = new byte[1];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        reststatus = BleUtil.bytesToInt(tempData, false);
	        offset += tempData.length;

	        tempData = new byte[4];
	        System.arraycopy(data, offset, tempData, 0, tempData.length);
	        // get timeStamp as ms
	        mSec = BleUtil.bytesToInt(tempData, false) * 1000L;
	        // Uses the same seconds-to-Date conversion as the time at offset 16.
	        nextdrinknoticetime = new Date(mSec);
            offset += tempData.length;

	        // This line runs only once the whole layout has been read.
	        this.isRight = true;
		}
				
		/**
		 * Builds a JSON object of strings for the caller, and a missing timeStamp is written as
		 * "0". Floats get two decimals except CurrentWaterQuanity, which uses the float's default
		 * text. Of the values read after the record counts, only TodayDrinkAmountOfWater is
		 * included.
		 */
		public JSONObject getData()
		{
			JSONObject dataR = new JSONObject();
	        try {
	            dataR.put("Accuracy", "" + isRight);
	            String equdCode = "";
	            // Joins the sixteen payload code bytes as space-separated hex.
	            for (byte byte1 : equCode) {
	            	equdCode += String.format("%02X ", byte1);
				}
	            dataR.put("type", "statusOne");
	            dataR.put("EquCode", equdCode);

	            if(timeStamp != null)
	            {
			        dataR.put("TimeStamp", timeStamp.toString());
	            }
		        else
		        {
			        dataR.put("TimeStamp", "0");
		        }
				// %#.2f always prints two decimals, so 25.0 becomes "25.00".
				dataR.put("Temperature", String.format("%#.2f", temperature));
				dataR.put("WaterVolum", String.format("%#.2f", waterVolum));
				dataR.put("lastWaterQuantity", String.format("%#.2f", lastWaterQuantity));
				dataR.put("CurrentWaterQuanity", "" + curWaterQuantity);
				dataR.put("warnDrinking", String.format("%d", warnDrinking));
				dataR.put("powerVolum", String.format("%d", powerVolum));
				dataR.put("newDrinkingRecords", String.format("%d", newDrinkingRecords));
				dataR.put("newWarningRecords", String.format("%d", newWarningRecords));
				dataR.put("newWorkingRecords", String.format("%d", newWorkingRecords));

				dataR.put("TodayDrinkAmountOfWater", String.format("%d", TodayDrinkAmountOfWater));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
			return dataR;
		}
		
		/**
		 * Writes the same keys as getData, except that a missing timeStamp gets a message instead
		 * of "0" and the result is returned as JSON text.
		 */
		@Override
		public String toString() {
			JSONObject dataR = new JSONObject();
			
			try {
				dataR.put("Accuracy", "" + isRight);
				String equdCode = "";

				for (byte byte1 : equCode) {
					equdCode += String.format("%02X ", byte1);
				}
				
				dataR.put("type", "statusOne");
				dataR.put("EquCode", equdCode);

				if(timeStamp == null)
				{
					dataR.put("TimeStamp", "time stamp is null !");
				}
				else
				{
					dataR.put("TimeStamp", timeStamp.toString());
				}
				dataR.put("Temperature", String.format("%#.2f", temperature));
				dataR.put("WaterVolum", String.format("%#.2f", waterVolum));
                dataR.put("lastWaterQuantity", String.format("%#.2f", lastWaterQuantity));
                dataR.put("CurrentWaterQuanity", "" + curWaterQuantity);
				dataR.put("warnDrinking", String.format("%d", warnDrinking));
				dataR.put("powerVolum", String.format("%d", powerVolum));
				dataR.put("newDrinkingRecords", String.format("%d", newDrinkingRecords));
				dataR.put("newWarningRecords", String.format("%d", newWarningRecords));
				dataR.put("newWorkingRecords", String.format("%d", newWorkingRecords));
				dataR.put("TodayDrinkAmountOfWater", String.format("%d", TodayDrinkAmountOfWater));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataR.toString();
		}
	}
	
	/**
	 * This class holds the current status 2 of the cup
	 *
	 */
	public static final class BleCurrentStaus2 extends BleMessage {
		/**
		 * The payload must be exactly 16 bytes: twelve one-byte states and a four-byte total.
		 */
		private static final int DATA_STS2_SIZE = 16;
		public byte isTouchTop = BleConstant.FILLER_BYTE;
		public byte isTouchMiddle = BleConstant.FILLER_BYTE;
		public byte motion = BleConstant.FILLER_BYTE;
		public byte isShake = BleConstant.FILLER_BYTE;
		public byte charging = BleConstant.FILLER_BYTE;
		public byte powerOfLcd = BleConstant.FILLER_BYTE;
		public byte stateOfLcd = BleConstant.FILLER_BYTE;
		public byte stateOfLed = BleConstant.FILLER_BYTE;
		public byte stateOfPowerTouch = BleConstant.FILLER_BYTE;
		public byte stateOfPower3D = BleConstant.FILLER_BYTE;
		public byte rateOfLamp = BleConstant.FILLER_BYTE;
		public byte modeOfLamp = BleConstant.FILLER_BYTE;
		public float todayDrinkingVolum = BleConstant.FILLER_FLOAT;
        public boolean isRight = false;
		
		/**
		 * Reads the payload only when the base frame check passed.
		 */
		public BleCurrentStaus2(byte[] data) {
			super(data);
			
			if(!super.isRight) {
				Log.i(TAG, "Data is wrong!");
				return;
			}
			
			initialize(super.data);
		}
		
		public BleCurrentStaus2(BleMessage message) {
			super(message);
			
			initialize(message.data);
		}
		
		/**
		 * Reads twelve raw bytes in order, then the four-byte total divided by 1000, so 1500 gives
		 * 1.5. isRight turns true only after a 16-byte payload has been read, and any other size
		 * leaves every field at its filler.
		 */
		private void initialize(byte[] data) {
			if(null == data || DATA_STS2_SIZE != data.length) {
				
				return;
			}
		
			int offset = 0;
			byte[] tempData = null;
		
			// The one-byte fields are stored as raw signed bytes, not converted to unsigned ints.
			isTouchTop = data[offset ++];
			
			isTouchMiddle = data[offset ++];

	        motion = data[offset ++];

			isShake = data[offset ++];

			charging = data[offset ++];

			powerOfLcd = data[offset ++];

			stateOfLcd = data[offset ++];

			stateOfLed = data[offset ++];

			stateOfPowerTouch = data[offset ++];

			stateOfPower3D = data[offset ++];

			rateOfLamp = data[offset ++];

			modeOfLamp = data[offset ++];
		
			tempData = new byte[4];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			// The four bytes go through bytesToInt as unsigned, and the division happens in float.
			todayDrinkingVolum = (float)BleUtil.bytesToInt(tempData, false) / 1000;
            this.isRight = true;
		}
		
		/**
		 * Only isRight, the type tag and todayDrinkingVolum are written, and the byte states are
		 * left out.
		 */
		@Override
		public String toString() {
			JSONObject dataR = new JSONObject();
			
			try {
				dataR.put("Accuracy", "" + isRight);
				dataR.put("type", "statusTwo");
				
				dataR.put("todayDrinkingVolum", todayDrinkingVolum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dataR.toString();
		}
	}
	
	/**
	 * This class holds the state of switching the factory mode
	 *
	 */
	public static final class BleFactoryMode extends BleMessage {
		/**
		 * Holds SWITCHED when the reply has no payload, CANCEL when the payload equals
		 * BleConstant.DATA_OF_CANCEL_REQUEST, and the filler otherwise.
		 */
		public byte isSwitched = BleConstant.FILLER_BYTE;
		private final byte SWITCHED = 0;
		private final byte CANCEL = 1;
		public boolean isRight = true;
		
		public BleFactoryMode(byte[] data) {
			super(data);
			
			if(!super.isRight) {
				Log.i(TAG, "Data is wrong!");
				return;
			}
			
			initialize(super.data);
		}
		
		public BleFactoryMode(BleMessage message) {
			super(message);

			initialize(message.data);
		}
		
		/**
		 * Maps isSwitched to text, and the filler or any other value prints as Invalid.
		 */
		@Override
		public String toString() {
			String strReturn = "Accuracy?: ";
			
			strReturn += isRight;
			strReturn += '\n';
			
			if(SWITCHED == isSwitched) {
				strReturn += "Switch";
			} else if(CANCEL == isSwitched) {
				strReturn += "Cancel Switched";
			} else {
				strReturn += "Invalid";
			}
			
			return strReturn;
		}
		
		/**
		 * A null payload, which BleMessage also produces for a zero length, counts as a switch.
		 * Otherwise the payload must match the cancel request byte for byte, and the loop stops at
		 * the first mismatch with isRight false. A payload of another length is rejected outright.
		 */
		private void initialize(byte[] data){
			if(null == data) {
				isSwitched = SWITCHED;
				isRight = true;
				return;
			}
			
			int lengOfData = BleConstant.DATA_OF_CANCEL_REQUEST.length;
			
			if(lengOfData == data.length) {
				for(int tempInt = 0; tempInt < lengOfData; tempInt ++) {
					if(BleConstant.DATA_OF_CANCEL_REQUEST[tempInt] != data[tempInt]) {
						isRight = false;
						break;
					}
					isRight = true;
				}
				// isRight ends true only when every compared byte matched.
				if(isRight) {
					isSwitched = CANCEL;
				} else {
					isSwitched = BleConstant.FILLER_BYTE;
				}
			} else {
				isRight = false;
				isSwitched = BleConstant.FILLER_BYTE;
				return;
			}	
		}
	}
	
	/**
	 * BleDrinkingRecord holds one drinking record
	 *
	 */
	public static final class BleDrinkingRecord extends BleMessage {
		public int currentIndex = BleConstant.FILLER_INT;
		public Date timeStamp = null;
		public float intakeOfwater = BleConstant.FILLER_FLOAT;
		public float temperature = BleConstant.FILLER_FLOAT;
		public float quality = BleConstant.FILLER_FLOAT;
		public int volumPower = BleConstant.FILLER_INT;
		public byte isWarn = BleConstant.FILLER_BYTE;
		public byte answer = BleConstant.FILLER_BYTE;
		public byte crc = BleConstant.FILLER_BYTE;
		public boolean isRight = false;
		/**
		 * The payload is exactly 18 bytes, and its last byte is a CRC8 over the first 17.
		 */
		private static final int DATA_DR_SIZE = 18;
		
		public BleDrinkingRecord(byte[] data) {
			super(data);
			
			if(!super.isRight) {
				Log.i(TAG, "Data is wrong!");
				return;
			}
			
			initialize(super.data);
		}
		
		public BleDrinkingRecord(BleMessage message) {
			super(message);
			
			initialize(message.data);
		}
		
		/**
		 * Offsets: 0 record index (2 bytes), 2 time in seconds (4), 6 intake, 8 temperature and 10
		 * quality (2 each, hundredths), 12 power byte (unsigned), 13 warning byte, 14 answer byte,
		 * 15 two skipped bytes, 17 the CRC8. The fields are filled even when the CRC fails, and
		 * isRight only reports the check.
		 */
		private void initialize(byte[] data) {
			if(null == data || DATA_DR_SIZE != data.length) {
				
				return;
			}
			int offset = 0;
			byte[] tempData = null;
			
			tempData = new byte[2];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			currentIndex = BleUtil.bytesToInt(tempData, false);
			offset += tempData.length;
			
			tempData = new byte[4];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			// A time equal to the filler value means there is no timestamp, so timeStamp stays
			// null. Otherwise the seconds become milliseconds in long arithmetic.
			long milSec = BleUtil.bytesToInt(tempData, false);
			if(BleConstant.FILLER_INT != milSec) {
				milSec *= 1000;
				timeStamp = new Date(milSec);
			}
			offset += tempData.length;
			
			tempData = new byte[2];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			// For example, 0x01 0xF4 is 500, which gives 5.00.
			intakeOfwater = (float)BleUtil.bytesToInt(tempData, false) / 100;
			offset += tempData.length;
			
			// tempData is reused as it is, because temperature and quality are also two bytes.
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			temperature = (float)BleUtil.bytesToInt(tempData, false) / 100;
			offset += tempData.length;
			
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			quality = (float)BleUtil.bytesToInt(tempData, false) / 100;
			offset += tempData.length;
			
			// Read as unsigned, so 0xC8 gives 200.
			volumPower = BleUtil.byteToInt(data[offset ++], false);
			
			isWarn = data[offset ++];
			
			answer = data[offset ++];
			
			// Steps over the two bytes at offsets 15 and 16, which stay unread but are still
			// covered by the CRC.
			offset += 2;
			
			crc = data[offset];

			// getCrc8 covers positions 0 to 16 inclusive, which is every byte before the CRC.
			if(crc == BleUtil.getCrc8(data, 0, 16)) {
				isRight = true;
			}
		}
		
		/**
		 * %02X prints each byte as two hex digits, so an isWarn of -1 shows as FF.
		 */
		@Override
		public String toString() {
			String strReturn = "TimeStamp: ";
			
			if(null == timeStamp) {
				strReturn += "null\n";
			} else {
				strReturn += timeStamp.toString();
				strReturn += '\n';
			}
			
			strReturn += String.format("intakeOfwater: %#.2f\ntemperature: %#.2f\n" +
					"quality: %#.2f\nvolumPower: %d\n" +
					"isWarn: %02X\nanswer: %02X\n" +
					"currentIndex: %d\ncrc: %02X\nAccuracy?: ",
					intakeOfwater, temperature, quality, volumPower, isWarn, answer,
					currentIndex, crc);
			
			strReturn += isRight;
			
			return strReturn;
		}
	}
	
	/**
	 * BleWarningRecord holds one intake warning record
	 *
	 */
	public static final class BleWarningRecord extends BleMessage {
		public int currentIndex = BleConstant.FILLER_INT;
		public Date timeStamp = null;
		public byte warnDrinking = BleConstant.FILLER_BYTE;
		public float temperature = BleConstant.FILLER_FLOAT;
		public float quality = BleConstant.FILLER_FLOAT;
		public int powerVolum = BleConstant.FILLER_INT;
		/**
		 * Three reserved bytes copied raw from offsets 12 to 14.
		 */
		public byte[] retain = {BleConstant.FILLER_BYTE, BleConstant.FILLER_BYTE, BleConstant.FILLER_BYTE};
		public byte crc = BleConstant.FILLER_BYTE;
        public boolean isRight = false;
		/**
		 * The payload is exactly 18 bytes, ending in a CRC8 over the first 17.
		 */
		private static final int DATA_WNR_SIZE = 18;

		public BleWarningRecord(byte[] data) {
			super(data);
		
			if(!super.isRight) {
				Log.i(TAG, "Data is wrong!");
				return;
			}
			
			initialize(super.data);
		}
		
		public BleWarningRecord(BleMessage message) {
			super(message);

			initialize(message.data);
		}
		
		/**
		 * Offsets: 0 record index (2 bytes), 2 time in seconds (4), 6 warning byte, 7 temperature
		 * and 9 quality (2 each, hundredths), 11 power byte (unsigned), 12 three reserved bytes,
		 * 15 two skipped bytes, 17 the CRC8. As in BleDrinkingRecord, the fields are kept even
		 * when the check fails.
		 */
		private void initialize(byte[] data) {
			if(null == data || DATA_WNR_SIZE != data.length) {

				return;
			}
			int offset = 0;
			byte[] tempData = null;

			tempData = new byte[2];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			currentIndex = BleUtil.bytesToInt(tempData, false);
			offset += tempData.length;

			tempData = new byte[4];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			long milSec = BleUtil.bytesToInt(tempData, false);
			if(BleConstant.FILLER_INT != milSec) {
				milSec *= 1000;
				timeStamp = new Date(milSec);
			}
			offset += tempData.length;
		
			warnDrinking = data[offset ++];

			tempData = new byte[2];
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			temperature = (float)BleUtil.bytesToInt(tempData, false) / 100;
			offset += tempData.length;
		
			System.arraycopy(data, offset, tempData, 0, tempData.length);
			quality = (float)BleUtil.bytesToInt(tempData, false) / 100;
			offset += tempData.length;
		
			powerVolum = BleUtil.byteToInt(data[offset ++], false);
		
			// The loop variable named index is local, and it hides the inherited index field only
			// inside the loop.
			for(int index = 0; index < retain.length; index ++) {
				retain[index] = data[offset ++];
			}
			
			offset += 2;
			
			crc = data[offset];

			// offset is 17 at this point, so the span is 0 to 16, the same bytes that
			// BleDrinkingRecord checks.
			if(crc == BleUtil.getCrc8(data, 0, offset - 1)) {
				isRight = true;
			}
		}

		/**
		 * Writes the reserved bytes as space-separated hex after the decoded values.
		 */
		@Override
		public String toString() {
			String strReturn = "TimeStamp: ";
			
			if(null == timeStamp) {
				strReturn += "null\n";
			} else {
				strReturn += timeStamp.toString();
				strReturn += '\n';
			}
			
			strReturn += String.format("temperature: %#.2f\nquality: %#.2f\n"
					+ "powerVolum: %d\nretain: ",
					temperature, quality, powerVolum);
			
			for(byte tempByte : retain) {
				strReturn += String.format("%02X ", tempByte);
			}
			
			strReturn += String.format("\ncurrentIndex: %d\ncrc: %02X\nAccuracy?: ",
					currentIndex, crc);
			
			strReturn += isRight;
			
			return strReturn;
		}

	}
	
	/**
	 * BleMorePicture holds the display information of multiple pictures
	 *
	 */
	public static final class BleMorePicture {
		/**
		 * Each slot is three bytes: an image id, then the time span as two big-endian bytes.
		 */
		private final int perSize = 3;
		/**
		 * Gives 19 slots, 57 bytes in all.
		 */
		private final int maxSize = 19 * perSize;
		private byte[] displayInformation = null;
		
		/**
		 * Every byte starts as the filler. A slot whose first byte is the filler counts as empty
		 * for addPicture and setPictureTimespan.
		 */
		public BleMorePicture() {
			displayInformation = new byte[maxSize];
			
			for(int index = 0; index < maxSize; index ++) {
				displayInformation[index] = BleConstant.FILLER_BYTE;
			}
		}
		
		/**
		 * Set the picture and its time span at the given position
		 * @param index
		 * @param imageID
		 * @param timeSpanMs
		 * @return true if the picture was set
		 * 
		 */
		public boolean setPicture(int index, int imageID, int timeSpanMs) {
			// Slot n starts at byte n * 3, so slot 2 uses bytes 6, 7 and 8. An image id above 127
			// is stored as the filler by intToByte. A time span above 32767 makes intToBytes
			// return null, which leaves the old time bytes in place while the method still returns
			// true.
			if(index >= maxSize / perSize || imageID < 0 || timeSpanMs < 0) {
				return false;
			}
			
			index *= perSize;
			
			displayInformation[index ++] = BleUtil.intToByte(imageID);
			byte[] tempData = BleUtil.intToBytes(timeSpanMs, 2);
			if(null != tempData) {
				System.arraycopy(tempData, 0, displayInformation, index, 2);
			}
			
			return true;
		}
		
		/**
		 * Changes only the id byte, so the slot's time bytes keep their value.
		 */
		public boolean setPictureIndex(int index, int imageID) {
			if(index >= maxSize / perSize || imageID < 0) {
				return false;
			}
			
			index *= perSize;
			
			displayInformation[index ++] = BleUtil.intToByte(imageID);
			
			return true;
		}
		
		/**
		 * Refuses to set a time on a slot that has no image yet, and returns false.
		 */
		public boolean setPictureTimespan(int index, int timeSpanMs) {
			if(index >= maxSize / perSize || timeSpanMs < 0) {
				return false;
			}
			
			index *= perSize;
			
			if(BleConstant.FILLER_BYTE == displayInformation[index]) {
				return false;
			}
			
			index ++;
			
			byte[] tempData = BleUtil.intToBytes(timeSpanMs, 2);
			if(null != tempData) {
				System.arraycopy(tempData, 0, displayInformation, index, 2);
			}
			
			return true;
		}
		
		/**
		 * Fills the first empty slot, scanning slot starts 0, 3, 6 and so on, and returns false
		 * once all 19 slots are used.
		 */
		public boolean addPicture(int imageID, int timeSpanMs) {
			if(imageID < 0 || timeSpanMs < 0) {
				return false;
			}
			
			for(int index = 0; index < maxSize; index += perSize) {
				if(BleConstant.FILLER_BYTE == displayInformation[index]) {
					displayInformation[index ++] = BleUtil.intToByte(imageID);
					byte[] tempData = BleUtil.intToBytes(timeSpanMs, 2);
					if(null != tempData) {
						System.arraycopy(tempData, 0, displayInformation, index, 2);
					}
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Returns the internal array itself, so the caller sees later changes and any change made
		 * through it shows here.
		 */
		public byte[] getBytes() {
			return displayInformation;
		}
	}
	
	/**
	 * A fixed-capacity circular byte buffer: mTop is where reading starts, mBottom is where the
	 * next write goes, and size is how many bytes lie between them. Writers block while there is
	 * not enough room, and removeElement wakes them. Contents and indices change under the write
	 * lock, and reads copy under the read lock.
	 */
	public static final class BleQueue {
		
		private static final String TAG = "BleQueue";

		public int length = 0;
		private byte[] mQueue = null;
		private int mTop = 0;
		private int mBottom = 0;
		
		private ReadWriteLock mRWLock = null;
		
		private Lock mRangeLock = null;
		private Condition mRangeCondition = null;
		
		public int size = 0;
		
		/**
		 * A length of zero or less leaves mQueue and the locks null, and every method that touches
		 * the buffer then returns early because mQueue is null.
		 */
		public BleQueue(int len) {
			if(len <= 0) {
				Log.w(TAG, "The length of queue is wrong!");
				length = 0;
				size = 0;
				return;
			}
			
			length = len;
			mQueue = new byte[length];
			mTop = 0;
			mBottom = 0;
			size = 0;
			
			mRWLock = new ReentrantReadWriteLock();
			mRangeLock = new ReentrantLock();
			mRangeCondition = mRangeLock.newCondition();
		}
		
		/**
		 * Rejects an element that is empty or longer than the whole capacity, since it could never
		 * fit. Otherwise it waits on mRangeCondition until size plus the element fits, then copies
		 * the element at mBottom, wrapping past the end.
		 */
		public void addElement(byte[] element) {
			if(null == mQueue) {

				return;
			}

			if(null == element || 0 == element.length || element.length > length) {
				Log.i(TAG, "The element is null");
				return;
			}

			mRangeLock.lock();
			// The loop checks the room again after every wake-up, because signalAll wakes every
			// waiting writer and another writer may take the room first.
			while((size + element.length) > length) {
				try {
					Log.i(TAG, "Try Range wait");
					mRangeCondition.await();
					Log.i(TAG, "Range Signal");
				} catch(Exception e) {
					e.printStackTrace();
					Log.i(TAG, "Range await() is fails.");
				}
			}
			mRangeLock.unlock();
			
			mRWLock.writeLock().lock();
			
			// Wrap example: with capacity 10, mBottom 8 and 5 bytes, 2 bytes go to slots 8 and 9,
			// the other 3 go to slots 0 to 2, and mBottom becomes 3.
			if(mBottom + element.length <= length) {
				System.arraycopy(element, 0, mQueue, mBottom, element.length);
				mBottom += element.length;
			} else {
				int posEnd = length - mBottom;
				System.arraycopy(element, 0, mQueue, mBottom, posEnd);
				mBottom = element.length - posEnd;
				System.arraycopy(element, posEnd, mQueue, 0, mBottom);
			}

			// Needed when a write ends exactly at the end of the array: mBottom 10 becomes 0.
			mBottom %= length;
			
			size += element.length;
			
			// If size ever passes capacity, it is capped and mTop is moved to mBottom, so the
			// buffer is treated as full of the newest bytes.
			if(size > length) {
				size = length;
				mTop = mBottom;
			}

			mRWLock.writeLock().unlock();

			Log.i(TAG, "Add data successful");
		}
		
		/**
		 * Drops len bytes from the front by moving mTop, and removing size bytes or more clears
		 * the whole buffer. Afterwards every writer blocked in addElement is woken to check the
		 * room again.
		 */
		public void removeElement(int len) {
			if(null == mQueue) {

				return;
			}

			if(len <= 0) {
				Log.i(TAG, "The dataLen is wrong!");
				return;
			}

			mRWLock.writeLock().lock();
			if(len >= size) {
				clear();
			} else {
				size -= len;
				// With capacity 10, mTop 8 and len 4, mTop becomes 12 and the modulo brings it to
				// 2.
				mTop += len;
				mTop %= length;
			}
			mRWLock.writeLock().unlock();
			
			mRangeLock.lock();
			mRangeCondition.signalAll();
			Log.i(TAG, "Range signalAll");
			mRangeLock.unlock();
		}
		
		/**
		 * index counts from the front, so with mTop 7 and capacity 10, index 4 reads slot 1.
		 * Positions at or past size give 0.
		 */
		public byte getByte(int index) {
			if(null == mQueue) {
				return 0;
			}

			mRWLock.readLock().lock();

			byte retValue = 0;
			if(index < size) {
				retValue = mQueue[((mTop + index) % length)];
			}
			
			mRWLock.readLock().unlock();

			return retValue;
		}
		
		/**
		 * Copies up to dataLen bytes from the front without removing them, and asking for size or
		 * more returns everything. Returns null when the buffer is empty.
		 */
		public byte[] getBytes(int dataLen) {
			if(null == mQueue || 0 == size) {
				return null;
			}
			
			byte[] returnData = null;
			
			mRWLock.readLock().lock();
			
			if(dataLen >= size) {
				returnData = new byte[size];
				if(mTop + size <= length) {
					System.arraycopy(mQueue, mTop, returnData, 0, size);
				} else {
					int posEnd = length - mTop;
					System.arraycopy(mQueue, mTop, returnData, 0, posEnd);
					System.arraycopy(mQueue, 0, returnData, posEnd, size - posEnd);
				}
			} else {
				returnData = new byte[dataLen];
				if(mTop + dataLen <= length) {
					System.arraycopy(mQueue, mTop, returnData, 0, dataLen);
				} else {
					// Wrap example: with capacity 10, mTop 7 and dataLen 5, 3 bytes come from
					// slots 7 to 9, then posEnd is 2 and 2 bytes come from slots 0 and 1.
					int posEnd = mTop + dataLen - length;
					System.arraycopy(mQueue, mTop, returnData, 0, length - mTop);
					System.arraycopy(mQueue, 0, returnData, length - mTop, posEnd);
				}
			}
			
			mRWLock.readLock().unlock();
			
			return returnData;
		}
		
		/**
		 * Behaves like getBytes with a request of at least size: a copy of every stored byte, or
		 * null when the buffer is empty.
		 */
		public byte[] getAllBytes() {
			if(null == mQueue || 0 == size) {
				return null;
			}
			
			byte[] returnData = null;
			
			mRWLock.readLock().lock();
			
			returnData = new byte[size];
			if(mTop + size <= length) {
				System.arraycopy(mQueue, mTop, returnData, 0, size);
			} else {
				int posEnd = length - mTop;
				System.arraycopy(mQueue, mTop, returnData, 0, posEnd);
				System.arraycopy(mQueue, 0, returnData, posEnd, size - posEnd);
			}
			
			mRWLock.readLock().unlock();
			
			return returnData;
		}
		
		/**
		 * Reads size without taking either lock.
		 */
		public boolean isEmpty() {
			return 0 == size ? true : false;
		}
		
		/**
		 * Allocates a new zeroed array and resets all three counters. removeElement calls it while
		 * holding the write lock.
		 */
		public void clear() {
			if(null != mQueue) {
				mQueue = null;
				mQueue = new byte[length];
			}
			
			size = 0;
			mTop = 0;
			mBottom = 0;
		}
		
		/**
		 * After this call mQueue is null and length is 0, so every later call returns early.
		 */
		public void destroy() {
			if(null != mQueue) {
				mQueue = null;
			}
			
			length = 0;
			size = 0;
			mTop = 0;
			mBottom = 0;
		}
	}
	
	/**
	 * This class is to parse the hardware version
	 *
	 */
	public static final class HardwareVersion extends BleMessage {
		public String hdVersion = "";
		public String model = "";
		public HardwareVersion(byte[] data) {
			super(data);
			initialize(super.data);
		}
		
		public HardwareVersion(BleMessage message) {
			super(message);
			initialize(super.data);
		}
		
		/**
		 * Reads eleven ASCII bytes from the payload, turns each group into a String with the
		 * platform default charset, and joins the groups as 2 '.' 2 '.' 1, 1, 3 '.' 2. The sixth
		 * byte goes through Integer.parseInt, so a non-digit throws NumberFormatException. The
		 * digits 0, 1 and 2 pick a model name, and other digits leave model empty. For example,
		 * the characters 0102A1B2C03 give 01.02.A1B2C.03 and the model for 1.
		 */
		private void initialize(byte[] data){
			int offset = 0;
			byte[] temp = null;
			StringBuilder builder = new StringBuilder();
			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.hdVersion = new String(temp);
			builder.append(this.hdVersion);
			builder.append('.');
			offset+=2;
			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.hdVersion = new String(temp);
			builder.append(this.hdVersion);
			builder.append('.');
			offset+=2;
			temp = new byte[1];
			System.arraycopy(data, offset, temp, 0, 1);
			this.hdVersion = new String(temp);
			builder.append(this.hdVersion);
			offset+=1;

			temp = new byte[1];
			System.arraycopy(data, offset, temp, 0, 1);
			this.hdVersion = new String(temp);
			// Uses the sixth character both to pick the model and as part of the joined version
			// text.
			int st = Integer.parseInt(this.hdVersion);
			switch (st)
			{
				case 0:
				{
					this.model = "S1-T";
					break;
				}
				case 1:
				{
					this.model = "S1-S";
					break;
				}
				case 2:
				{
					this.model = "S1-X";
					break;
				}
			}
			builder.append(this.hdVersion);
			offset+=1;
			temp = new byte[3];
			System.arraycopy(data, offset, temp, 0, 3);
			this.hdVersion = new String(temp);
			builder.append(this.hdVersion);
			builder.append('.');
			offset+=3;
			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.hdVersion = new String(temp);
			builder.append(this.hdVersion);
			offset+=2;
			// hdVersion has held each piece in turn, and only this last assignment leaves the
			// joined text.
			this.hdVersion = builder.toString();
		}
	}
	
	/**
	 * This class is to parse a list of lid state records
	 *
	 */
	public static final class LidsState extends BleMessage {
		/**
		 * The result built once by initialize and returned by getData.
		 */
		JSONObject dataReturn = new JSONObject();
		private JSONObject itemsTemp;
		private int start;
		private int length;
		private int type;
		private String time;
		/**
		 * No zone is set on the format, so it formats in the default time zone.
		 */
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getDefault();
		public LidsState(byte[] data) {
			super(data);
			initialize(super.data);
		}
		
		public LidsState(BleMessage message) {
			super(message);
			initialize(super.data);
		}
		
		/**
		 * Payload: a start index (2 bytes, with 65535 read as 0), a record count (1), then 8-byte
		 * records made of a type byte, a 4-byte time in seconds and 3 further bytes. Records of
		 * type 0 or 255 are skipped, and each other record adds {time, type} to items. Parsing
		 * stops early when a record's type or time would run past the data, so items can hold
		 * fewer entries than the count written as length.
		 */
		private void initialize(byte[] data){
			if(null == data || data.length < 3) {
				return;
			}
			int offset = 0;
			byte[] temp = null;

			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.start = BleUtil.bytesToInt(temp, false);
			if (this.start == 65535){
				this.start = 0;
			}
			offset+=2;
			temp = new byte[1];
			System.arraycopy(data, offset, temp, 0, 1);
			this.length = BleUtil.bytesToInt(temp, false);
			offset+=1;
			JSONArray items = new JSONArray();
			for (int i = 0; i < this.length; i++) {
				if(offset + 1 > data.length) {
					break;
				}
				temp = new byte[1];
				System.arraycopy(data, offset, temp, 0, 1);
				this.type = BleUtil.bytesToInt(temp, false);

				if(this.type == 0 || this.type == 255)
				{
					// Adding 8 steps past the type byte and the rest of the record in one move.
					offset += 8;
				}
				else
				{
					// The type byte plus the four time bytes must fit; the three trailing bytes
					// are not required.
					if(offset + 1 + 4 > data.length) {
						break;
					}
					offset+=1;
					temp = new byte[4];
					System.arraycopy(data, offset, temp, 0, 4);
					long mSec = BleUtil.bytesToInt(temp, false) * 1000L;
					// The device time is shifted back by the zone's raw offset, the reverse of
					// getTimeStamp, then formatted in the default zone. In a UTC+8 zone, a device
					// value of 0 formats as 1970-01-01 00:00:00.
					mSec -= timeZone.getRawOffset();
					this.time = format.format(new Date(mSec));
					offset += 4;

					// Steps over the record's three trailing bytes, which are not read.
					offset+=3;
					try {
						this.itemsTemp = new JSONObject();
						this.itemsTemp.put("time",this.time);
						this.itemsTemp.put("type",this.type);
						items.put(itemsTemp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				this.dataReturn.put("start",this.start);
				this.dataReturn.put("length",this.length);
				this.dataReturn.put("items",items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the stored object itself, not a copy.
		 */
		public JSONObject getData(){

			return this.dataReturn;
		}
	}
	
	/**
	 * This class is to parse a single lid state record
	 *
	 */
	public static final class LidState extends BleMessage {
		JSONObject dataR = new JSONObject();
		private int number;
		private int type;
		private String time;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getDefault();
		public LidState(byte[] data) {
			super(data);
			initialize(super.data);
		}
		
		public LidState(BleMessage message) {
			super(message);
			initialize(super.data);
		}
		
		/**
		 * Reads a single 7-byte record: number (2 bytes, with 65535 read as 0), type (1) and time
		 * in seconds (4), converted as in LidsState. The result is stored in dataR for getData.
		 */
		private void initialize(byte[] data){
			int offset = 0;
			byte[] temp = null;

			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.number = BleUtil.bytesToInt(temp, false);
			if (this.number == 65535)
			{
				this.number = 0;
			}
			offset+=2;

			temp = new byte[1];
			System.arraycopy(data, offset, temp, 0, 1);
			this.type = BleUtil.bytesToInt(temp, false);
			if (this.type == 65535)
			{
				this.type = 0;
			}
			offset+=1;

			temp = new byte[4];
			System.arraycopy(data, offset, temp, 0, 4);
			long mSec = BleUtil.bytesToInt(temp, false) * 1000L;
			mSec -= timeZone.getRawOffset();
			this.time = format.format(new Date(mSec));
			Log.d(MYTAG, "timeStamp mSec:" + this.time);
			offset+=4;
			try {
				this.dataR.put("time",this.time);
				this.dataR.put("number",this.number);
				this.dataR.put("type",this.type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns the stored object itself, not a copy.
		 */
		public JSONObject getData(){

			return this.dataR;
		}
	}
	
	/**
	 * This class is to parse a list of touch records
	 *
	 */
	public static final class TouchsRecord extends BleMessage {
		JSONObject dataReturn = new JSONObject();
		private JSONObject itemsTemp;
		private int start;
		private int length;
		private int type;
		private int ppm;
		private String time;
		/**
		 * The last ppm written to items. It starts at -1 so that a first reading of 0 is still
		 * written.
		 */
		private int lastPpm = -1;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getDefault();
		public TouchsRecord(byte[] data) {
			super(data);
			initialize(super.data);
		}
		
		public TouchsRecord(BleMessage message) {
			super(message);
			initialize(super.data);
		}

		/**
		 * Uses the same header as LidsState, then 8-byte records: type, 4-byte time, 2-byte ppm
		 * and one more byte, with types 0 and 255 skipped. A record with ppm above 0 is always
		 * written. A record with ppm 0 is written only when the last written ppm was not 0, so a
		 * run of zero readings collapses to its first entry. For example, ppm values 5, 0, 0, 3, 0
		 * give 5, 0, 3, 0.
		 */
		private void initialize(byte[] data){
			if(null == data || data.length < 3) {
				return;
			}
			int offset = 0;
			byte[] temp = null;
			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.start = BleUtil.bytesToInt(temp, false);
			if(this.start == 65535)
			{
				this.start = 0;
			}
			offset+=2;
			temp = new byte[1];
			System.arraycopy(data, offset, temp, 0, 1);
			this.length = BleUtil.bytesToInt(temp, false);
			offset+=1;
			JSONArray items = new JSONArray();
			for (int i = 0; i < this.length; i++) {
				if(offset + 1 > data.length) {
					break;
				}
				temp = new byte[1];
				System.arraycopy(data, offset, temp, 0, 1);
				this.type = BleUtil.bytesToInt(temp, false);
				// The type byte is used up here, so the skip below is 7 rather than 8.
				offset+=1;

				if(this.type == 0 || this.type == 255)
				{
					offset += 7;
				}
				else {
					// Needs 6 more bytes, for the time and the ppm; the record's final byte is not
					// required.
					if(offset + 4 + 2 > data.length) {
						break;
					}
					temp = new byte[4];
					System.arraycopy(data, offset, temp, 0, 4);
					long mSec = BleUtil.bytesToInt(temp, false) * 1000L;
					// Applies the same raw-offset shift as LidsState, so device seconds read back
					// as local wall-clock time.
					mSec -= timeZone.getRawOffset();
					this.time = format.format(new Date(mSec));
					offset += 4;

					temp = new byte[2];
					System.arraycopy(data, offset, temp, 0, 2);
					this.ppm = BleUtil.bytesToInt(temp, false);
					try {

						if((this.ppm > 0))
						{
							this.lastPpm = this.ppm;
							this.itemsTemp = new JSONObject();
							this.itemsTemp.put("time", this.time);
							this.itemsTemp.put("type", this.type);
							this.itemsTemp.put("ppm", this.ppm);
							items.put(itemsTemp);
						}
						else
						{
							if(this.lastPpm != this.ppm)
							{
								this.lastPpm = this.ppm;

								this.itemsTemp = new JSONObject();
								this.itemsTemp.put("time", this.time);
								this.itemsTemp.put("type", this.type);
								this.itemsTemp.put("ppm", this.ppm);

								items.put(itemsTemp);
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Steps over the two ppm bytes and the trailing byte.
					offset += 3;
				}
			}
			try {
				this.dataReturn.put("start",this.start);
				this.dataReturn.put("length",this.length);
				this.dataReturn.put("items",items);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * Returns the stored object itself, not a copy.
		 */
		public JSONObject getData(){

			return this.dataReturn;
		}
	}
	
	/**
	 * TouchRecord is to parse a single touch record
	 *
	 */
	public static final class TouchRecord extends BleMessage {
		JSONObject dataR = new JSONObject();
		private int number;
		private int type;
		private int ppm;
		private String time;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getDefault();
		public TouchRecord(byte[] data) {
			super(data);
			initialize(super.data);
		}
		
		public TouchRecord(BleMessage message) {
			super(message);
			initialize(super.data);
		}
		
		/**
		 * Reads a single 9-byte record: number (2 bytes, with 65535 read as 0), type (1), time in
		 * seconds (4) shifted back by the zone's raw offset, and ppm (2). All four values go into
		 * dataR.
		 */
		private void initialize(byte[] data){
			int offset = 0;
			byte[] temp = null;
			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.number = BleUtil.bytesToInt(temp, false);
			if (this.number == 65535)
			{
				this.number = 0;
			}
			offset+=2;
			temp = new byte[1];
			System.arraycopy(data, offset, temp, 0, 1);
			this.type = BleUtil.bytesToInt(temp, false);
			if (this.type == 65535)
			{
				this.type = 0;
			}
			offset+=1;

			temp = new byte[4];
			System.arraycopy(data, offset, temp, 0, 4);
			long mSec = BleUtil.bytesToInt(temp, false) * 1000L;
			mSec -= timeZone.getRawOffset();
			this.time = format.format(new Date(mSec));
			Log.d(MYTAG, "timeStamp mSec:" + this.time);
			offset+=4;

			temp = new byte[2];
			System.arraycopy(data, offset, temp, 0, 2);
			this.ppm = BleUtil.bytesToInt(temp, false);
			offset+=2;
			try {
				this.dataR.put("time",this.time);
				this.dataR.put("number",this.number);
				this.dataR.put("type",this.type);
				this.dataR.put("ppm",this.ppm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns the stored object itself, not a copy.
		 */
		public JSONObject getData(){

			return this.dataR;
		}
	}

	/**
	 * Log tag used by LidState and TouchRecord.
	 */
	public static final String MYTAG = "BleUtil";

	/**
	 * 1 byte = 8 bit
	 */
	private static final int BITE_OF_BYTE = 8;

	/**
	 * Log tag for the static helpers and most nested parsers; BleQueue has its own.
	 */
	private static final String TAG = "BlePackage";

	/**
	 * Packaging the command according to the protocol
	 *  Input parameter: 
	 * packageSN - SNNumber attached to the command's head, two bytes long 
	 * indexOfOrder - The order, corresponding to BleConstant's command table commandTable
	 * data - Data of the command
	 * dataLen - Data length
	 * 
	 */
	public static byte[] packagingCommand(byte[] packageSN, int indexOfOrder, byte[] data, int dataLen) {

		// packageSN may be null, in which case two zero bytes are used, or it must be exactly two
		// bytes. indexOfOrder must be a row of commandTable.
		if(! ((null == packageSN || 2 == packageSN.length) 
			&& (indexOfOrder >= 0 && indexOfOrder < BleConstant.commandTable.length))) {

			Log.w(TAG, "Something is wrong with the input parameter!");
			return null;
		}

		// data may be null only when dataLen is 0. When data is given, dataLen may be smaller than
		// data.length, and then only that prefix is sent.
		if((null == data && 0 != dataLen) 
				|| (null != data && (dataLen > data.length || dataLen < 0))) {

			Log.w(TAG, "Something is wrong with the input parameter!");
			return null;
		}

		// head + equipment code + SN + index + ack + length + data + crc + end, without head and end
		byte[] tempCommand = null, tempByte = null, crcData = null;
		// The body is 15 + dataLen bytes: equipment code 6, SN 2, command 2, ack 1, length 2, the
		// data, and CRC 2. For example, a dataLen of 4 gives 19.
		int index = 0, tempCmdLen = 1 + 6 + 2 + 2 + 1 + 2 + dataLen + 2 + 1 - 1 - 1;
		tempCommand = new byte[tempCmdLen];

		if(null == BleConstant.equipmentCode) {
			Log.w(TAG, "The equipment code is null!");
			return null;
		}

		// Copies the first six bytes of BleConstant.equipmentCode.
		System.arraycopy(BleConstant.equipmentCode, 0, tempCommand, index, 6);
		index += 6;

		if(null == packageSN) {
			packageSN = new byte[2];
		}
		System.arraycopy(packageSN, 0, tempCommand, index, 2);
		index += 2;

		System.arraycopy(BleConstant.commandTable[indexOfOrder], 0, tempCommand, index, 2);
		index += 2;

		// The ack byte of an outgoing command is always 0.
		tempCommand[index ++] = 0;

		if(null != data) {
			// The length is written as two big-endian bytes, so 300 becomes 0x01 0x2C.
			tempByte = BleUtil.intToBytes(dataLen, 2);
			System.arraycopy(tempByte, 0, tempCommand, index, 2);
			index += 2;
			System.arraycopy(data, 0, tempCommand, index, dataLen);
			index += dataLen;
		} else {
			// Without data, both length bytes are 0.
			tempCommand[index ++] = 0;
			tempCommand[index ++] = 0;
		}

		// The CRC is taken over the unescaped body, from the equipment code through the data, and
		// appended high byte first. Escaping comes after this step, so CRC bytes equal to 82, 83
		// or 84 are escaped as well.
		crcData = getCrc16(tempCommand, index);
		System.arraycopy(crcData, 0, tempCommand, index, 2);
		index += 2;

		tempCommand = encoding(tempCommand);
		if(null == tempCommand) {
			Log.w(TAG, "Something is wrong with the process of encode.");
			return null;
		}

		// The head 84 and the end 83 are added after escaping, so they are the only unescaped
		// bytes of those values in the frame.
		tempCmdLen = tempCommand.length + 1 + 1;
		tempByte = new byte[tempCmdLen];

		index = 0;
		tempByte[index ++] = 84;
		System.arraycopy(tempCommand, 0, tempByte, index, tempCommand.length);
		index += tempCommand.length;
		tempByte[index ] = 83;

		return tempByte;
	}

	/**
	 * Code command function
	 *  The command, the first and last bytes was not encoded, 
	 * encoding rule for a byte 0x54 code for 0x52 0x00 
	 * 0x53 code into 0x52 0x01 
	 * 0x52 code is 0x52 0x02
	 * 
	 */
	public static byte[] encoding(byte[] command) {
		// Escapes each byte: 84 becomes 82 0, 83 becomes 82 1, 82 becomes 82 2, and all other
		// bytes pass unchanged, so the output grows by one byte for each escaped input byte. Empty
		// input, or input over 2048 bytes, returns null. The head and end bytes must be added
		// after this call, as packagingCommand does.
		if(null == command || 0 == command.length || command.length > 2048) {
			Log.i(TAG, "The command for encode is null");
			return null;
		}

		// A 2048-byte scratch buffer; the result is trimmed to the bytes actually written.
		byte[] tempCommand = new byte[2048];
		int tempIndex = 0;

		for(byte tempByte : command) {
			switch (tempByte) {
			case 84:
				tempCommand[tempIndex ++] = 82;
				tempCommand[tempIndex ++] = 0;
				break;
			case 83:
				tempCommand[tempIndex ++] = 82;
				tempCommand[tempIndex ++] = 1;
				break;
			case 82:
				tempCommand[tempIndex ++] = 82;
				tempCommand[tempIndex ++] = 2;
				break;
			default:
				tempCommand[tempIndex ++] = tempByte;
				break;
			}
		}

		byte[] encodedCommand = new byte[tempIndex];
		System.arraycopy(tempCommand, 0, encodedCommand, 0, tempIndex);

		return encodedCommand;
	}

	/**
	 * Decode command function
	 *  The first and last bytes must be the head and end code, 
	 * decode rule for 0x52 0x00 decoded as 0x54 0x52 0x01 
	 * decoded as 0x53 0x52 0x02 decoding for the 0x52
	 * 
	 */
	public static byte[] decoding(byte[] message) {
		// Reverses encoding on a whole frame shorter than 2048 bytes whose first byte is 84 and
		// whose last is 83. The head and end are copied through unchanged, so the result still
		// starts with 84 and ends with 83, as the BleCommand offsets expect. An escape followed by
		// anything other than 0, 1 or 2 makes the frame invalid and returns null. For example, 84
		// 1 82 0 83 decodes to 84 1 84 83.
		if(null == message || 0 == message.length || message.length >= 2048) {
			Log.w(TAG, "Something is wrong with the message");
			return null;
		}

		if(84 != message[0] || 83 != message[message.length - 1]) {
			Log.w(TAG, "The head code Or the end code is wrong");
			return null;
		}

		byte[] tempCommand = new byte[2048];
		int index = 0, tempIndex = 0;

		for(; index < message.length; index ++) {
			if(82 == message[index]) {
				if(index == message.length - 1) {
					Log.w(TAG, "Something is wrong with the command");
					break;
				}
				// The pre-increment takes the byte after the escape, so the loop's own increment
				// then moves past the whole pair.
				switch (message[++ index]) {
				case 0:
					tempCommand[tempIndex ++] = 84;
					break;
				case 1:
					tempCommand[tempIndex ++] = 83;
					break;
				case 2:
					tempCommand[tempIndex ++] = 82;
					break;
				default:
					Log.w(TAG, "Something is wrong with the message");
					return null;
				}
			} else {
				tempCommand[tempIndex ++] = message[index];
			}
		}

		// The result is trimmed to the decoded size, which is smaller than the input by one byte
		// per escape pair.
		byte[] decodeCommand = new byte[tempIndex];
		System.arraycopy(tempCommand, 0, decodeCommand, 0, tempIndex);

		return decodeCommand;
	}

	/**
	 * CrcData Crc16 used in verifying the command 
	 * Crc16th for two bytes, use the method: 
	 * 1, the command sequence (not encoded commando packaging) bit by bit exclusive OR And Shift left 
	 * 2, the sequence and the Crc16 tables Various do exclusive OR.
	 * The key code from the Crc16 tables, key values released from the left-shift index value of
	 * 3, the index value with the highest eight partial sum command sequence, as the next index value, repeat step 2
	 * 
	 */
	public static byte[] getCrc16(byte[] data, int dataLen) {
		// A table-driven CRC over data[0] to data[dataLen - 1], starting from 0. Each step indexes
		// the table with the CRC's high byte XOR the next data byte, shifts the CRC left by 8 and
		// XORs in the table entry. The result is returned high byte first. A dataLen of 0 gives
		// two zero bytes, and a negative or too-large length gives null.
		if(null == data || dataLen > data.length || dataLen < 0) {

			return null;
		}

		int[] Crc16Table = {
				0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 
				0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef, 
				0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6, 
				0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de, 
				0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4, 0x5485, 
				0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d, 
				0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6, 0x5695, 0x46b4, 
				0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc, 
				0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823, 
				0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969, 0xa90a, 0xb92b, 
				0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12, 
				0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a, 
				0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41, 
				0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49, 
				0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32, 0x1e51, 0x0e70, 
				0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78, 
				0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f, 
				0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025, 0x7046, 0x6067, 
				0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e, 
				0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214, 0x6277, 0x7256, 
				0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d, 
				0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405, 
				0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e, 0xc71d, 0xd73c, 
				0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676, 0x4615, 0x5634, 
				0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab, 
				0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3, 
				0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a, 
				0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0, 0x2ab3, 0x3a92, 
				0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9, 
				0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1, 
				0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9, 0x9ff8, 
				0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0,
		};

		// A short keeps the CRC at 16 bits, and the left shift drops the old high byte once it has
		// been used for the index.
		short crc16 = 0;
		int index = 0;
		for(; index < dataLen; index ++) {
			byte Crc16Index = (byte) (crc16 >> BITE_OF_BYTE);
			crc16 <<= BITE_OF_BYTE;
			int crcIndex = Crc16Index ^ data[index];
			// Both operands are signed bytes, so their XOR lies between -128 and 127, and adding
			// 256 moves it into the table range 0 to 255. For example, a high byte of 0 and a data
			// byte of -1 give index 255.
			if(crcIndex < 0) {
				crcIndex += 256;
			}
			crc16 ^= Crc16Table[crcIndex];
		}

		// The high byte goes first, matching the order in which the parsers compare the two CRC
		// bytes.
		byte[] crcData = new byte[2];
		crcData[0] = (byte) (crc16 >> BITE_OF_BYTE);
		crcData[1] = (byte) crc16;
		return crcData;
	}

	/**
	 * Overloaded methods of the previous
	 *  Computes the Crc16 over data[posStart..posEnd]
	 * 
	 */
	public static byte[] getCrc16(byte[] data, int posStart, int posEnd) {
		// Uses the same algorithm over data[posStart] through data[posEnd], both inclusive.
		// posStart must be below posEnd, so at least two bytes are covered; otherwise the method
		// returns null. The frame parsers start at position 1, which leaves the head byte out.
		if(null == data || posEnd >= data.length || posEnd < 0 || posStart < 0 || posStart >= posEnd) {

			return null;
		}

		int[] Crc16Table = {
				0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,
				0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef,
				0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6,
				0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de,
				0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4, 0x5485,
				0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d,
				0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6, 0x5695, 0x46b4,
				0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc,
				0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823,
				0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969, 0xa90a, 0xb92b,
				0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12,
				0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a,
				0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41,
				0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49,
				0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32, 0x1e51, 0x0e70,
				0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78,
				0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f,
				0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025, 0x7046, 0x6067,
				0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e,
				0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214, 0x6277, 0x7256,
				0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d,
				0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405,
				0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e, 0xc71d, 0xd73c,
				0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676, 0x4615, 0x5634,
				0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab,
				0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3,
				0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a,
				0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0, 0x2ab3, 0x3a92,
				0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9,
				0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1,
				0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9, 0x9ff8,
				0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0,
		};

		short crc16 = 0;
		for(int index = posStart; index <= posEnd; index ++) {
			byte Crc16Index = (byte) (crc16 >> BITE_OF_BYTE);
			crc16 <<= BITE_OF_BYTE;
			int crcIndex = Crc16Index ^ data[index];
			if(crcIndex < 0) {
				crcIndex += 256;
			}
			crc16 ^= Crc16Table[crcIndex];
		}

		byte[] crcData = new byte[2];
		crcData[0] = (byte) (crc16 >> BITE_OF_BYTE);
		crcData[1] = (byte) crc16;
		return crcData;
	}

	/**
	 * Crc8 over data[posStart..posEnd], starting from 0x88
	 * 
	 */
	public static byte getCrc8(byte[] data, int posStart, int posEnd) {
		// A table-driven 8-bit check over data[posStart] to data[posEnd] inclusive: each byte is
		// XORed with the running value, and the result picks the next value from the table. An
		// invalid range returns the same value that the computation starts from.
		if(null == data || posEnd >= data.length || posEnd < 0 || posStart < 0 || posStart >= posEnd) {

			return (byte) -120;
		}

		byte[] crclta = {
				(byte) 0x00, (byte) 0x5e, (byte) 0xbc, (byte) 0xe2, (byte) 0x61, (byte) 0x3f, (byte) 0xdd, (byte) 0x83, 
				(byte) 0xc2, (byte) 0x9c, (byte) 0x7e, (byte) 0x20, (byte) 0xa3, (byte) 0xfd, (byte) 0x1f, (byte) 0x41, 
				(byte) 0x9d, (byte) 0xc3, (byte) 0x21, (byte) 0x7f, (byte) 0xfc, (byte) 0xa2, (byte) 0x40, (byte) 0x1e, 
				(byte) 0x5f, (byte) 0x01, (byte) 0xe3, (byte) 0xbd, (byte) 0x3e, (byte) 0x60, (byte) 0x82, (byte) 0xdc, 
				(byte) 0x23, (byte) 0x7d, (byte) 0x9f, (byte) 0xc1, (byte) 0x42, (byte) 0x1c, (byte) 0xfe, (byte) 0xa0, 
				(byte) 0xe1, (byte) 0xbf, (byte) 0x5d, (byte) 0x03, (byte) 0x80, (byte) 0xde, (byte) 0x3c, (byte) 0x62, 
				(byte) 0xbe, (byte) 0xe0, (byte) 0x02, (byte) 0x5c, (byte) 0xdf, (byte) 0x81, (byte) 0x63, (byte) 0x3d, 
				(byte) 0x7c, (byte) 0x22, (byte) 0xc0, (byte) 0x9e, (byte) 0x1d, (byte) 0x43, (byte) 0xa1, (byte) 0xff, 
				(byte) 0x46, (byte) 0x18, (byte) 0xfa, (byte) 0xa4, (byte) 0x27, (byte) 0x79, (byte) 0x9b, (byte) 0xc5, 
				(byte) 0x84, (byte) 0xda, (byte) 0x38, (byte) 0x66, (byte) 0xe5, (byte) 0xbb, (byte) 0x59, (byte) 0x07, 
				(byte) 0xdb, (byte) 0x85, (byte) 0x67, (byte) 0x39, (byte) 0xba, (byte) 0xe4, (byte) 0x06, (byte) 0x58, 
				(byte) 0x19, (byte) 0x47, (byte) 0xa5, (byte) 0xfb, (byte) 0x78, (byte) 0x26, (byte) 0xc4, (byte) 0x9a, 
				(byte) 0x65, (byte) 0x3b, (byte) 0xd9, (byte) 0x87, (byte) 0x04, (byte) 0x5a, (byte) 0xb8, (byte) 0xe6, 
				(byte) 0xa7, (byte) 0xf9, (byte) 0x1b, (byte) 0x45, (byte) 0xc6, (byte) 0x98, (byte) 0x7a, (byte) 0x24, 
				(byte) 0xf8, (byte) 0xa6, (byte) 0x44, (byte) 0x1a, (byte) 0x99, (byte) 0xc7, (byte) 0x25, (byte) 0x7b, 
				(byte) 0x3a, (byte) 0x64, (byte) 0x86, (byte) 0xd8, (byte) 0x5b, (byte) 0x05, (byte) 0xe7, (byte) 0xb9, 
				(byte) 0x8c, (byte) 0xd2, (byte) 0x30, (byte) 0x6e, (byte) 0xed, (byte) 0xb3, (byte) 0x51, (byte) 0x0f, 
				(byte) 0x4e, (byte) 0x10, (byte) 0xf2, (byte) 0xac, (byte) 0x2f, (byte) 0x71, (byte) 0x93, (byte) 0xcd, 
				(byte) 0x11, (byte) 0x4f, (byte) 0xad, (byte) 0xf3, (byte) 0x70, (byte) 0x2e, (byte) 0xcc, (byte) 0x92, 
				(byte) 0xd3, (byte) 0x8d, (byte) 0x6f, (byte) 0x31, (byte) 0xb2, (byte) 0xec, (byte) 0x0e, (byte) 0x50, 
				(byte) 0xaf, (byte) 0xf1, (byte) 0x13, (byte) 0x4d, (byte) 0xce, (byte) 0x90, (byte) 0x72, (byte) 0x2c, 
				(byte) 0x6d, (byte) 0x33, (byte) 0xd1, (byte) 0x8f, (byte) 0x0c, (byte) 0x52, (byte) 0xb0, (byte) 0xee, 
				(byte) 0x32, (byte) 0x6c, (byte) 0x8e, (byte) 0xd0, (byte) 0x53, (byte) 0x0d, (byte) 0xef, (byte) 0xb1, 
				(byte) 0xf0, (byte) 0xae, (byte) 0x4c, (byte) 0x12, (byte) 0x91, (byte) 0xcf, (byte) 0x2d, (byte) 0x73, 
				(byte) 0xca, (byte) 0x94, (byte) 0x76, (byte) 0x28, (byte) 0xab, (byte) 0xf5, (byte) 0x17, (byte) 0x49, 
				(byte) 0x08, (byte) 0x56, (byte) 0xb4, (byte) 0xea, (byte) 0x69, (byte) 0x37, (byte) 0xd5, (byte) 0x8b, 
				(byte) 0x57, (byte) 0x09, (byte) 0xeb, (byte) 0xb5, (byte) 0x36, (byte) 0x68, (byte) 0x8a, (byte) 0xd4, 
				(byte) 0x95, (byte) 0xcb, (byte) 0x29, (byte) 0x77, (byte) 0xf4, (byte) 0xaa, (byte) 0x48, (byte) 0x16, 
				(byte) 0xe9, (byte) 0xb7, (byte) 0x55, (byte) 0x0b, (byte) 0x88, (byte) 0xd6, (byte) 0x34, (byte) 0x6a, 
				(byte) 0x2b, (byte) 0x75, (byte) 0x97, (byte) 0xc9, (byte) 0x4a, (byte) 0x14, (byte) 0xf6, (byte) 0xa8, 
				(byte) 0x74, (byte) 0x2a, (byte) 0xc8, (byte) 0x96, (byte) 0x15, (byte) 0x4b, (byte) 0xa9, (byte) 0xf7, 
				(byte) 0xb6, (byte) 0xe8, (byte) 0x0a, (byte) 0x54, (byte) 0xd7, (byte) 0x89, (byte) 0x6b, (byte) 0x35, 
		};

		int crc8 = -120;
		for(int index = posStart; index <= posEnd; index ++) {
			// crc8 holds a sign-extended table byte, so the XOR can be negative and is moved into
			// 0 to 255 before it indexes the table.
			int crcIndex = crc8 ^ data[index];
			if(crcIndex < 0) {
				crcIndex += 256;
			}
			crc8 = crclta[crcIndex];
		}

		// Only the low 8 bits are kept, matching the single CRC byte stored in the records.
		return (byte) crc8;
	}

	/**
	 * Get timestamp 
	 * 4-byte time, seconds since 1970/1/1 00:00:00 shifted by the raw offset of the local time zone
	 * 
	 */
	public static byte[] getTimeStamp() {
		// Returns the current time in whole seconds plus the default zone's raw offset, as four
		// big-endian bytes; in a UTC+8 zone the value is 28800 above the UTC count. getRawOffset
		// leaves out daylight saving. A value outside 0 to 0x7FFFFFFF returns null. The lid and
		// touch record parsers subtract the same offset when they read times back.
		TimeZone timeZone = TimeZone.getDefault();
		long sec = System.currentTimeMillis() / 1000 + timeZone.getRawOffset() / 1000;

		int bytes = 4;
		if(0 > sec || sec > 0x7fffffff) {

			return null;
		}

		return BleUtil.intToBytes((int) sec, bytes);
	}

	
	/**
	 * hex to decimal
	 * 
	 */
	public static int byteToInt(byte singleByte, boolean isSigned) {
		// Reading as unsigned adds 256 to negative bytes, so -56 becomes 200; reading as signed
		// returns the byte unchanged.
		int retNum = singleByte;
		if(false == isSigned && singleByte < 0) {
			retNum += 256;
		}

		return retNum;
	}
	
	/**
	 * Reads one to four bytes as a big-endian number by shifting in each bit from the most
	 * significant one. Any other length, or null, returns the filler. For signed input shorter
	 * than four bytes whose top bit is set, 256 to the power of the length is subtracted: 0xFF
	 * 0x38 gives 65336 unsigned, and 65336 - 65536 = -200 signed. With four bytes the top bit
	 * lands in the int's sign bit.
	 */
	public static int bytesToInt(byte[] byteArray, boolean isSigned) {
		if(null == byteArray || byteArray.length <= 0 || byteArray.length > 4) {
			Log.e(TAG, "Hex2Deci:\tThe length of parameter out of range");
			return BleConstant.FILLER_INT;
		}

		// Powers of 256 indexed by byte count: 2 << 7 is 256, 2 << 15 is 65536 and 2 << 23 is
		// 16777216.
		int powerArray[] = {1, 2 << 7, 2 << 15, 2 << 23};
		int index = 0, tempNum = 0; 
		byte busyByte = (byte) 0x80;
		byte tempByte;
		boolean isMinus = false;

		// Only the first byte decides the sign, because it carries the most significant bits.
		if(isSigned && busyByte == (busyByte & byteArray[index])) {
			isMinus = true;
		}

		tempByte = byteArray[index ++];
		for(int tempInt = 0; tempInt < BITE_OF_BYTE; tempInt ++) {
			tempNum <<= 1;
			if(busyByte == (busyByte & tempByte)) {
				tempNum |= 0x01;
			}
			tempByte <<= 1;
		}

		for(; index < byteArray.length; index ++) {
			tempByte = byteArray[index];
			for(int tempInt = 0; tempInt < BITE_OF_BYTE; tempInt ++) {
				tempNum <<= 1;
				if(busyByte == (busyByte & tempByte)) {
					tempNum |= 0x01;
				}
				tempByte <<= 1;
			}
		}

		// sign extension for values shorter than 4 bytes
		if(isMinus && 4 != byteArray.length) {
			// Subtracting 256 to the power of the length turns the unsigned reading into its two's
			// complement value for that width.
			tempNum -= powerArray[(byteArray.length)];

			return tempNum;
		}

		return tempNum;
	}

	/**
	 * Decimal to hex
	 * 
	 */
	public static byte[] intToBytes(int deciNum, int bytes) {
		// Checks that the value fits a signed number of the given width, then writes it
		// big-endian, so 300 in 2 bytes gives 0x01 0x2C and -1 in 2 bytes gives 0xFF 0xFF. Widths
		// outside 1 to 4, and values that do not fit, return null. Values from 32768 to 65535 are
		// rejected for two bytes, even though the parsers read two bytes as unsigned.
		if(0 >= bytes || 4 < bytes) {
			Log.e(TAG, "convertToHex:\tthe size of byte array out of range");
			return null;
		}

		switch (bytes) {
		case 1:
			if(deciNum < -128 || deciNum > 127) {
				Log.e(TAG, "convertToHex:\tthe size of byte array out of range");
				return null;
			}
			break;
		case 2:
			if(deciNum < -32768 || deciNum > 32767) {
				Log.e(TAG, "convertToHex:\tthe size of byte array out of range deciNum:"+deciNum);
				return null;
			}
			break;
		case 3:
			if(deciNum < -8388608 || deciNum > 8388607) {
				Log.e(TAG, "convertToHex:\tthe size of byte array out of range");
				return null;
			}
			break;
		case 4:
			if(deciNum < 0x80000000 || deciNum > 0x7FFFFFFF) {
				Log.e(TAG, "convertToHex:\tthe size of byte array out of range");
				return null;
			}
			break;
		default:
			Log.e(TAG, "convertToHex:\tthe size of byte array out of range");
			return null;
		}

		byte[] hexNum = new byte[bytes];
		byte busyByte = (byte) 0x01;
		int tempInt = deciNum, highestBit = 0x80000000;
		// Shifting left by (4 - bytes) * 8 puts the wanted low bytes at the top of the int, where
		// the loop takes bits from bit 31 downward; for 2 bytes the shift is 16.
		tempInt <<= (4 - bytes) * BITE_OF_BYTE;

		// Each output byte collects eight bits, most significant first, so the first array element
		// holds the highest byte.
		for(int index = 0; index < bytes; index ++) {
			for(int tempNum = 0; tempNum < BITE_OF_BYTE; tempNum ++) {
				hexNum[index] <<= 1;
				if(highestBit == (highestBit & tempInt)) {
					hexNum[index] |= busyByte;
				}
				tempInt <<= 1;
			}
		}

		return hexNum;
	}

	/**
	 * Decimal to byte
	 * 
	 */
	public static byte intToByte(int deciNum) {
		// The single-byte form of intToBytes, except that values outside -128 to 127 return the
		// filler byte instead of null; 200 is one such value.
		if(deciNum < -128 || deciNum > 127) {
			Log.e(TAG, "convertToHex:\tthe size of byte array out of range");
			return BleConstant.FILLER_BYTE;
		}

		int tempInt = deciNum, highestBit = 0x80000000;
		byte busyByte = (byte) 0x01, hexNum = 0;
		// A shift of 24 moves the byte into the top of the int, where the loop reads it bit by
		// bit.
		tempInt <<= (4 - 1) * BITE_OF_BYTE;

		for(int tempNum = 0; tempNum < BITE_OF_BYTE; tempNum ++) {
			hexNum <<= 1;
			if(highestBit == (highestBit & tempInt)) {
				hexNum |= busyByte;
			}
			tempInt <<= 1;
		}

		return hexNum;
	}
}
