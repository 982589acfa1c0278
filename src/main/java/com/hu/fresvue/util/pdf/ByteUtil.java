package com.hu.fresvue.util.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ByteUtil {

	/**
	 * Reads the first four bytes as a little-endian IEEE 754 float, the same byte order that
	 * floatToByteArr produces.
	 */
	public static float byteArrToFloat(List<Byte> bytes){
		return ByteBuffer.wrap(listToByte(bytes)).order(ByteOrder.LITTLE_ENDIAN).getFloat();
	}

	public static List<Byte> floatToByteArr(float val){
		// ByteBuffer writes big-endian by default, so the list is reversed to give little-endian
		// order for byteArrToFloat.
		List<Byte> list = byteToList(ByteBuffer.allocate(4).putFloat(val).array());
		Collections.reverse(list);
		return list;
	}

	/**
	 * Packs a decimal 0..99 into one BCD byte, tens in the high nibble. For example, 55 gives
	 * 0x55. Division binds tighter than the shift.
	 */
	public static byte intToBcd(int value) {
		return (byte) ((value / 10 << 4) + value % 10);
	}

	public static int bcdToInt(byte bcd) {
		// 按无符号处理，避免高位为 1 时得到负数
		return (bcd & 0xFF) / 16 * 10 + (bcd & 0x0F);
	}


	/**
	 * 将list<Byte> to String
	 */
	public static String byteArrToString(List<Byte> bytes) {
		return filterSpecialChars(new String(listToByte(bytes), StandardCharsets.UTF_8));
	}

	public static String byteArrToStringPlus(List<Byte> bytes) {
		return filterSpecialCharsPlus(new String(listToByte(bytes), StandardCharsets.UTF_8));
	}
	/**
	 * Always returns exactly length bytes, zero-padded. A string whose UTF-8 form is longer than
	 * length is not truncated; the result is all zeros.
	 */
	public static List<Byte> stringToByteArr(String str, int length) {
		byte[] bytes = new byte[length];
		byte[] bs = str.getBytes(StandardCharsets.UTF_8);
		if(bs.length <= length){
			System.arraycopy(bs, 0, bytes, 0, bs.length);
		}
		return byteToList(bytes);
	}


	/**
	 * 过滤掉字母、数字、部分字符以外的所有字符。
	 *
	 * @param input 要过滤的输入字符串
	 * @return 过滤后的字符串
	 */
	public static String filterSpecialCharsPlus(String input) {
		StringBuilder sb = new StringBuilder();
		for (char c : input.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == '+' || c == ' ') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 过滤掉字母、数字、部分字符以外的所有字符。
	 *
	 * @param input 要过滤的输入字符串
	 * @return 过滤后的字符串
	 */
	public static String filterSpecialChars(String input) {
		StringBuilder sb = new StringBuilder();
		for (char c : input.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == '+') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null for a null list. A null element in the list throws NullPointerException on
	 * unboxing.
	 */
	public static byte[] listToByte(List<Byte> list){
		if (list == null) {
			return null;
		}
		byte[] bytes = new byte[list.size()];
		int i = 0;
		for (Byte aByte : list) {
			bytes[i] = aByte;
			i++;
		}
		return bytes;
	}

	public static List<Byte> byteToList(byte[] bytes){
		List<Byte> list = new ArrayList<>();

		for(Byte aByte : bytes){
			list.add(aByte);
		}

		return list;
	}

	/**
	 * 计算 Modbus CRC 校验值
	 *
	 * @param data 数据段字节列表（需要进行校验的数据）
	 * @return 计算出的 CRC 校验值
	 */
	public static byte[] crcCalc(List<Byte> data) {
		int crc = 0xFFFF; // 初始化 CRC 为 0xFFFF

		for (int i = 0; i < data.size(); i++) {
			// 将数据字节与 CRC 的低字节异或
			crc ^= (data.get(i) & 0xFF);

			// 计算 CRC 的每一位
			for (int j = 0; j < 8; j++) {
				int temp = crc & 0x0001; // 检查 CRC 的最低位
				crc >>= 1; // 右移一位
				// After a right shift of a non-negative int this mask changes nothing; it keeps
				// the value within 15 bits before the XOR.
				crc &= 0x7FFF; // 清除最高位
				if (temp == 1) {
					crc ^= 0xA001; // 如果最低位为 1，与多项式异或
				}
				crc &= 0xFFFF; // 确保 CRC 在 16 位范围内
			}
		}

		// The low byte goes in index 0, matching the Modbus order where the CRC low byte is sent
		// first.
		byte[] crc16 = new byte[2];
		// 返回两个字节的 CRC 校验码
		crc16[1] = (byte) (((crc & 0xFFFF) >> 8) & 0xFF);
		crc16[0] = (byte) (crc & 0xFF);
		return crc16;
	}

	/**
	 * Reads all bytes from an input stream.
	 *
	 * @param inputStream the input stream to read from
	 * @return an array of bytes read from the input stream
	 * @throws IOException if an I/O error occurs
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int nRead;
		// The buffer size only affects how many reads are made, not the result. The stream is read
		// until -1 and is not closed here.
		byte[] data = new byte[16384];

		while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}

		return buffer.toByteArray();
	}


	/**
	 * The first parameter supplies the low 8 bits, so the pair is little-endian. For example,
	 * fromBytes(0x66, 0x06) gives 0x0666.
	 */
	public static int fromBytes(byte low, byte high) {
		// 将 low 和 high 转换为无符号整数，并组合成一个 int（low 为低 8 位）
		return  (low & 0xFF) | ((high & 0xFF) << 8);
	}


	/**
	 * The inverse of fromBytes: 0x666 gives {0x66, 0x06}. Bits above 16 and the sign are dropped.
	 */
	public static byte[] writeBytes(int value) {
		// 将 int 值限制在无符号范围内
		value &= 0xFFFF; // 只保留低 16 位

		// 提取低 8 位和高 8 位
		byte b1 = (byte) (value & 0xFF);
		byte b2 = (byte) ((value >>> 8) & 0xFF);

		// 返回包含两个字节的数组
		return new byte[]{b1, b2};
	}

	public static void main(String[] args) {
		int fromBytes = 0x666;
		ByteUtil.writeBytes(fromBytes);

		System.out.println(ByteUtil.intToBcd(55));
		System.out.println(ByteUtil.bcdToInt((byte)0x55));
	}

}
