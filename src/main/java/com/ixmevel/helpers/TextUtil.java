/*
 * Static string helpers: HTML-to-text via Jsoup, UTF-8 URL encoding, and time-prefixed random
 * identifiers.
 */
package com.ixmevel.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TextUtil {
	public static String stripHtml( String html ) {
		Document doc = Jsoup.parse(html);
		return doc.text();
	}
	
	public static String URLencode(String words){
		String encodedString = words;
		
		try {
			// If UTF-8 encoding throws, the input is returned unencoded.
			encodedString = URLEncoder.encode(words, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return encodedString;
	}
	
	public static String html2text(String html) {
	    return Jsoup.parse(html).text();
	}
	
	/*
	 * This function will combine the value of current time in milliseconds with short digit unique alphanumeric with 'n' char in-between
	 */
	public static String generateRandomString(){
		// A UUID without hyphens is 32 hex characters. Dropping as many leading characters as the
		// millisecond string has digits keeps the total short. For example, 13 digits leave 19 hex
		// characters, so the result is 13 + 1 + 19 = 33 characters.
		String randString = UUID.randomUUID().toString().replace("-", "");
		String currentTimeMillis = ""+System.currentTimeMillis();
		try {
			randString = randString.substring(currentTimeMillis.length());
			randString = currentTimeMillis+"n"+randString;
		} catch (IndexOutOfBoundsException e) {
			randString = currentTimeMillis;
		}
		return randString;
	}
	
	public static boolean isEmpty(String text) {
        if (text == null)
            return false;
        else if (text.isEmpty())
            return true;
        else
            return false;
    }
}
