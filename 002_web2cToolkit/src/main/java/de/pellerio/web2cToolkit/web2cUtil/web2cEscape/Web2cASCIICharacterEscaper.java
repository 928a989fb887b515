/*
 * Encodes text as a run of '%' plus the lowercase hex of each UTF-16 unit and decodes such runs
 * back. Control characters below 0x20 other than newline encode as %20, so a tab comes back as a
 * space; for example 'A\n' encodes to %41%a.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cEscape;


public class Web2cASCIICharacterEscaper {

	public Web2cASCIICharacterEscaper() {
	}
	public String encodeString(String value) {
		StringBuffer	toHexaDecimalString = new StringBuffer();
		char	chars[]	= value.toCharArray();

		for(int i=0;i<chars.length;i++){
    		if(chars[i] <= 0x1F && chars[i] != 0x0A){ 
    			toHexaDecimalString.append("%20");
    		}else{
    			toHexaDecimalString.append("%");
    			toHexaDecimalString.append(Integer.toHexString(chars[i]));
    		}
    	}
    	return toHexaDecimalString.toString();
	}
	public String decodeString(String value) {
		StringBuffer	fromHexaDecimalString	= new StringBuffer();
		String[] codePoint				= value.split("%");
    	 
        // Starts at 1 because the leading '%' leaves an empty first piece; a piece holding a comma
        // loses its last character before decoding and gets a comma appended, so 41, yields A,.
        for(int i=1;i<codePoint.length;i++){
        	if(!codePoint[i].contains(",")){
        		fromHexaDecimalString.append(String.valueOf(Character.toChars(Integer.valueOf(codePoint[i], 16))));
        	}else{
        		fromHexaDecimalString.append(String.valueOf(Character.toChars(Integer.valueOf(codePoint[i].substring(0,(codePoint[i].length()-1)), 16)))+",");
        	}
        }
        return fromHexaDecimalString.toString();
	}
}
