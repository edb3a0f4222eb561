/*
 * Maps each SelletoPolicyEncryptor constant's ordinal to a fixed code from 1 to 4 for switch
 * dispatch. A constant absent at run time raises NoSuchFieldError, which is caught so that its
 * slot keeps 0.
 */
package com.selleto.android;

class EncryptorOrdinalMap
{

	/**
	 * Sized to the enum's constant count, so any constant not listed below reads 0.
	 */
	static final int ordinalMap[] = new int[ SelletoPolicyEncryptor.values().length ];
	static 
	{
		
		try
		{
			ordinalMap[ SelletoPolicyEncryptor.MD5.ordinal() ] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror) 
		{
			
		}
		try 
		{
			ordinalMap[ SelletoPolicyEncryptor.SHA1.ordinal() ] = 2;
		}
		
        catch (NoSuchFieldError nosuchfielderror) 
		{
			
		}
		
		
		try
		{ 
			ordinalMap[ SelletoPolicyEncryptor.SHA256.ordinal() ] = 3;
		}
		catch (NoSuchFieldError nosuchfielderror) 
		{
			
		}
		try {
			ordinalMap[ SelletoPolicyEncryptor.AES.ordinal() ] = 4;
		}
		catch (NoSuchFieldError nosuchfielderror) 
		{
			
		}
	}
}
