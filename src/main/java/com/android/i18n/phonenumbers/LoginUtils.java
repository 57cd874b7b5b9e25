/*
 * Turns a typed phone number into its national part, so the same number matches whether or not it
 * was typed with an international prefix.
 */
package com.android.i18n.phonenumbers;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Phone numbers as the account server takes them: "+", the country code, then the national number.
 */
public class LoginUtils {

	/**
	 * The national number of what the user typed, digits only: a number typed with "+" and its
	 * country code gives its national part.
	 */
	public String returnParsePhoneNumber(String phoneNumber) {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			// "ZZ" names no region, so parse succeeds only for a number that starts with "+" and a
			// country code, and the result is the digits after that code.
			return util.getNationalSignificantNumber(util.parse(phoneNumber, "ZZ"));
		} catch (NumberParseException e) {
			// A number without "+", or one that can't be parsed, keeps only its digits; spaces,
			// dashes and brackets are dropped.
			return PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
		}
	}
}
