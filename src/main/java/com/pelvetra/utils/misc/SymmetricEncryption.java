package com.pelvetra.utils.misc;

import org.apache.commons.lang3.StringUtils;

public final class SymmetricEncryption {
	
	private static final int NUMBER_LENGTH = 12;
	
	private SymmetricEncryption(){
		//This is a utility class
	}
	
	/**
	 * The function converts a null string to empty.
	 * 
	 * @param inputStr
	 * @return the input string, or an empty string if it is null
	 */
	private static String convertNullToEmpty(String inputStr){
		String newInputStr;
		
		if(inputStr == null){
			newInputStr = "";
		} else {
			newInputStr = inputStr;
		}
		
		return newInputStr;
	}
	
	/**
	 * The function does an exclusive-OR operation on two long values.
	 * 
	 * The number must have exactly NUMBER_LENGTH characters in its string form and the
	 * key at most NUMBER_LENGTH characters.
	 * 
	 * @param number
	 * @param key
	 * @return the result as a string, or null if the lengths do not fit
	 */
	public static String xor(long number, long key){
		String newNumberStr = null;
		int numberStrLength;
		int keyStrLength;
		
		long newNumberLong;
		
		numberStrLength = String.valueOf(number).length();
		keyStrLength = String.valueOf(key).length();
		
		if(numberStrLength == NUMBER_LENGTH && keyStrLength <= NUMBER_LENGTH){
			newNumberLong = number ^ key;
			newNumberStr = String.valueOf(newNumberLong);
		}
		
		return newNumberStr;
	}
	
	/**
	 * The function reverses the suffix of the string starting at each position from 0 up to
	 * numOfReversal - 1, in order.
	 * 
	 * @param message
	 * @param numOfReversal
	 * @return the jumbled string, or null if the message is empty or numOfReversal is out of range
	 */
	public static String jumble(String message, int numOfReversal){
		String newMessage = null;
		int newMessageLength = convertNullToEmpty(message).length();
		
		if(newMessageLength >= 1 && numOfReversal >= 1 && numOfReversal < newMessageLength){
			newMessage = message;
			
			for(int i = 0; i < numOfReversal; i++){
				newMessage = new StringBuilder(newMessage.substring(0, i)).append(StringUtils.reverse(newMessage.substring(i))).toString();
			}
		}
		
		return newMessage;	
	}
	
	/**
	 * This is the opposite function of the jumbling.
	 * 
	 * @param token
	 * @param numOfReversal
	 * @return the unjumbled string, or null if the token is empty or numOfReversal is out of range
	 */
	public static String unJumble(String token, int numOfReversal){
		String newToken = null;
		int newTokenLength = convertNullToEmpty(token).length();
		
		if(newTokenLength >= 1 && numOfReversal >= 1 && numOfReversal < newTokenLength){
			newToken = token;
			
			for(int i = numOfReversal - 1; i >= 0; i--){
				newToken = new StringBuilder(newToken.substring(0, i)).append(StringUtils.reverse(newToken.substring(i))).toString();
			}
		}
		
		return newToken;
	}
	
}
