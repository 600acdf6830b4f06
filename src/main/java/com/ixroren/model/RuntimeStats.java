package com.ixroren.model;

import com.ixroren.transport.data.AccountProfile;

/**
 * Runtime counters kept in the store under short keys; every value is an int, including
 * memory figures.
 */
public class RuntimeStats extends AccountProfile
{

	/**
	 * Status codes for STATU; STATU_VALUE_2 doubles as the value read when no status was stored.
	 */
	public static final int STATU_VALUE_1 = 1;
	public static final int STATU_VALUE_2 = 2;

	public static final String STATU_KEY = "STATU";
	public static final String CXN_C_KEY = "CXN_C";
	public static final String CXN_P_KEY = "CXN_P";
	public static final String THRDS_KEY = "THRDS";
	public static final String MEM_T_KEY = "MEM_T";
	public static final String MEM_F_KEY = "MEM_F";
	public static final String SCK_T_KEY = "SCK_T";
	public static final String CXN_A_KEY = "CXN_A";

	/**
	 * @param i
	 */
	public void setStatus(int i)
	{
		putInt(STATU_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getStatus()
	{
		// An unset status reads as STATU_VALUE_2, not 0.
		return getInt(STATU_KEY, STATU_VALUE_2);
	}

	/**
	 * @param i
	 */
	public void setCurrentConnections(int i)
	{
		putInt(CXN_C_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getCurrentConnections()
	{
		// Connection, socket, thread and memory counters read 0 until set.
		return getInt(CXN_C_KEY, 0);
	}

	/**
	 * @param i
	 */
	public void setPeakConnections(int i)
	{
		putInt(CXN_P_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getPeakConnections()
	{
		return getInt(CXN_P_KEY, 0);
	}
	
	/**
	 * @param i
	 */
	public void setActiveConnections(int i)
	{
		putInt(CXN_A_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getActiveConnections()
	{
		return getInt(CXN_A_KEY, 0);
	}

	/**
	 * @param i
	 */
	public void setSocketTotal(int i)
	{
		putInt(SCK_T_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getSocketTotal()
	{
		return getInt(SCK_T_KEY, 0);
	}

	/**
	 * @param i
	 */
	public void setThreads(int i)
	{
		putInt(THRDS_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getThreads()
	{
		return getInt(THRDS_KEY, 0);
	}

	/**
	 * @param i
	 */
	public void setMemTotal(int i)
	{
		putInt(MEM_T_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getMemTotal()
	{
		return getInt(MEM_T_KEY, 0);
	}

	/**
	 * @param i
	 */
	public void setMemFree(int i)
	{
		putInt(MEM_F_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getMemFree()
	{
		return getInt(MEM_F_KEY, 0);
	}
}
