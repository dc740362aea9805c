package com.nordaren.sje.security.authent;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Finds the Windows login name of the current process through advapi32, loaded by JNA.
 */
public class Advapi32DLL 
{
	static 
	{
		Native.register("advapi32"); // advapi32 = Advanced Windows 32 Base APIs
	}

	private final static int DEFAULT_BUFFER_SIZE = 257; // UNLEN + 1

	public static native int GetUserNameW(Memory buffer, IntByReference size);

	public static String getWindowsUser()
	{
		// the size passed to GetUserNameW is counted in wide characters, not bytes
		Memory memBuffer = new Memory(DEFAULT_BUFFER_SIZE * Native.WCHAR_SIZE);
		// Room for the longest Windows user name (UNLEN) and its null. Should the call still fail,
		// "UNKNOWN" is returned.
		IntByReference size = new IntByReference(DEFAULT_BUFFER_SIZE);
		String windowsUser;

		int returnCode = GetUserNameW(memBuffer, size);
		if (returnCode == 0)
		{
			System.out.println("Failed!");
			windowsUser = "UNKNOWN";
		}
		else
		{
			// On success the returned size counts the terminating null, so a 5-letter name gives 6
			// and 5 characters are read.
			windowsUser = new String(memBuffer.getCharArray(0, size.getValue() - 1)); // accommodate null at end of array
		}

		return windowsUser;
	}

	public static void main(String[] args)
	{
		System.out.println("Win32 user: " + Advapi32DLL.getWindowsUser());
	}
}
