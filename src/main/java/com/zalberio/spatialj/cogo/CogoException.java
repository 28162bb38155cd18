package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 *<p>Holds the messages for exceptions thrown by the CoGO package.  Used to store messages
 * which can be returned in place of a cause Exception/Throwable.
 *
 */
public class CogoException implements Serializable
{

   /**
    * Error message: Unable to process due to unknown error.
    */
   public static final short ERROR_CODE_UNKNOWN = 0;

   /**
    * Error message: Unable to process due to unsupported expension option.
    */
   public static final short ERROR_CODE_COGO_SEG_MODE = 1;

   /**
    * Error message: invalid circle.
    */
   public static final short ERROR_CODE_COGO_INVCIR = 2;

   /**
    * Error message: invalid arc.
    */
   public static final short ERROR_CODE_COGO_INVARC = 3;

   /**
    * Error message: invalid radius.
    */
   public static final short ERROR_CODE_COGO_INVRADIUS = 4;

   /**
    * Error message: operation had no solution.
    */
   public static final short ERROR_CODE_COGO_NOSOLUTION = 5;

   /**
    * Number of error codes and messages supported.
    */
   public static final short ERROR_COUNT = ERROR_CODE_COGO_NOSOLUTION + 1;

   /**
    * String array holding the standard error messages with their corresponding
    * error codes.
    */
   public static final String[] message = {
      "Spatial Topology Engine Error",
      "Unsupported Expension Option",
      "Invalid Circle",
      "Invalid Arc",
      "Invalid Radius",
      "Operation with No Solution"
   };

   /**
    * CoGO Exception constructor.  Always throws an exception carrying the message
    * for the given code.
    */
	public CogoException(short messageCode) throws Exception
	{
		// The constructor never completes. It throws a plain Exception carrying the message, so no
		// CogoException instance ever reaches the caller.
		throw new Exception(getMessage(messageCode));
	}

	/**
	 * CoGO Exception constructor.  Always throws an exception carrying the message
	 * for the given code followed by the additional detail.
	 */
	public CogoException(short messageCode, String additionalDetail) throws Exception
	{
		// The detail is appended after " -- ", and a null detail appears as the text "null".
		throw new Exception(getMessage(messageCode) + " -- " + additionalDetail);
	}

	/**
	 * Return a message from this class.
	 */
	final String getMessage(short messageCode)
	{
		// Codes outside 1 to ERROR_COUNT-1 fall back to index 0, so 6 or -1 give "Spatial Topology
		// Engine Error". The message array must hold one entry per code in code order, and
		// ERROR_COUNT must follow the highest code.
		return message[((messageCode > 0) && (messageCode < ERROR_COUNT)) ? messageCode : ERROR_CODE_UNKNOWN];
	}

}
