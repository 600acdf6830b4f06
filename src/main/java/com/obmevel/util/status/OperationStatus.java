package com.obmevel.util.status;

import com.ixroren.transport.data.AccountProfile;
import com.obmevel.util.StringPadder;

/**
 * The result of an operation. It is OK until a failure code is recorded; the last failure
 * recorded wins. Code, result and messages are kept as store entries, so a status travels like
 * any profile; its parameters are plain entries beside them.
 */
public class OperationStatus extends AccountProfile
{
	private static final long serialVersionUID = 1L;

	public static final String CODE_KEY = "STATUS_CODE";
	public static final String RESULT_KEY = "STATUS_RESULT";
	public static final String LABEL_KEY = "MSG_LAB";
	public static final String DESCRIPTION_KEY = "MSG_DSC";
	public static final String HINT_KEY = "MSG_HID";
	public static final String CAUSE_KEY = "STATUS_CAUSE";

	/**
	 * An OK status.
	 */
	public OperationStatus()
	{
	}

	/**
	 * A failed status.
	 */
	public OperationStatus(String code, int value)
	{
		setStatus(code, value, null);
	}

	/**
	 * A failed status with its cause.
	 */
	public OperationStatus(String code, int value, Throwable cause)
	{
		setStatus(code, value, cause);
	}

	/**
	 * Records a failure: its code, its value and its cause (may be null).
	 */
	public void setStatus(String code, int value, Throwable cause)
	{
		putString(CODE_KEY, code);
		setResult(value);
		putString(CAUSE_KEY, (cause != null) ? cause.getMessage() : null);
	}

	/**
	 * Sets the int result only; the failure state is left as it is.
	 */
	public void setResult(int result)
	{
		putInt(RESULT_KEY, result);
	}

	public boolean isOk()
	{
		return getCode() == null;
	}

	public boolean hasStatus(String code)
	{
		return StringPadder.isEqual(code, getCode());
	}

	/**
	 * The failure code, null while OK.
	 */
	public String getCode()
	{
		return getString(CODE_KEY);
	}

	public void setLabel(String label)
	{
		putString(LABEL_KEY, label);
	}

	public String getLabel()
	{
		return getString(LABEL_KEY);
	}

	public void setDescription(String description)
	{
		putString(DESCRIPTION_KEY, description);
	}

	public String getDescription()
	{
		return getString(DESCRIPTION_KEY);
	}

	public void setHint(String hint)
	{
		putString(HINT_KEY, hint);
	}

	/**
	 * The text for the user: description, else label, else the cause's message, else the code;
	 * null while OK.
	 */
	public String getMessage()
	{
		if (isOk()) return null;
		String msg = StringPadder.trimToNull(getDescription());
		if (msg == null) msg = StringPadder.trimToNull(getLabel());
		if (msg == null) msg = StringPadder.trimToNull(getString(CAUSE_KEY));
		if (msg == null) msg = getCode();
		return msg;
	}
}
