/*
 * Static front over one shared Base64Codec built from a current alphabet and padding character.
 * Every encode and decode method, for strings, byte arrays, streams and files, delegates to
 * whichever codec is current. The setters build a new codec, so all later calls use the new
 * settings.
 */
package com.welnovik.heydo.tools;

import com.welnovik.heydo.tools.base64.Base64Codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Util {
	
	/**
	 * Kept next to the codec so that a setter changing one setting can rebuild the codec with the
	 * other setting unchanged.
	 */
	private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static char PAD_CHAR = '=';
	private static Base64Codec codec = new Base64Codec(ALPHABET, PAD_CHAR);
	
	/**
	 * 设置字符映射表
	 * @param alphabet 新的字符映射表
	 */
	public static void setAlphabet(String alphabet){
		 // Keeps the current padding. For example, after setPadding('.') then setAlphabet(x), the
		 // codec uses x together with '.'.
		 configure(alphabet, PAD_CHAR);
	}
	
	/**
	 * 设置填充字符
	 * @param padChar 新的填充字符
	 */
	public static void setPadding(char padChar){
		 // Keeps the current alphabet and replaces only the padding character.
		 configure(ALPHABET, padChar);
	}

	/**
	 * The null check runs before any assignment, so a rejected call leaves alphabet, padding and
	 * codec exactly as they were. The codec is built from the arguments, not from the fields.
	 */
	public static void configure(String alphabet, char padChar) {
		if(alphabet == null){ 
			throw new NullPointerException("chars non-null");
		}
		ALPHABET = alphabet;
		PAD_CHAR = padChar;
		codec = new Base64Codec(alphabet, padChar);
	}

	public static String encodeString(String str) throws RuntimeException {
		return codec.encode(str);
	}

	public static String encodeWithCharset(String str, String charset) throws RuntimeException {
		return codec.encode(str, charset);
	}
	
	public static byte[] encodeBytes(byte[] data) throws RuntimeException {
		return codec.encode(data);
	}

	public static byte[] encodeBytesWithFlags(byte[] data, int options) throws RuntimeException {
		return codec.encode(data, options);
	}

	public static void encodeStream(InputStream ins, OutputStream out) throws IOException {
		codec.encode(ins, out);
	}

	public static void encodeStreamWithFlags(InputStream streamIn, OutputStream streamOut, int options) throws IOException {
		codec.encode(streamIn, streamOut, options);
	}

	public static void encodeFile(File fileIn, File fileOut, int options) throws IOException {
		codec.encode(fileIn, fileOut, options);
	}

	public static void encodeFileDefault(File fileIn, File fileOut) throws IOException {
		codec.encode(fileIn, fileOut);
	}

	public static String decodeToString(String encodedData) throws RuntimeException {
		return codec.decode(encodedData);
	}

	public static String decodeWithCharset(String s, String encoding) throws RuntimeException {
		return codec.decode(s, encoding);
	}
	
	public static void decodeFile(File fileIn, File fileOut) throws IOException {
		codec.decode(fileIn, fileOut);
	}
	
	public static void decodeStream(InputStream ins, OutputStream out) throws IOException{
		codec.decode(ins, out);
	}
	
	public static byte[] decodeBytes(byte[] source) throws RuntimeException {
		return codec.decode(source);
	}
	
}
