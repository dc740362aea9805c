/*
 * Stand-in for the Windows library advapi32 (a host this machine lacks), built into
 * libadvapi32.so for JNA. Only GetUserNameW, which Advapi32DLL binds, is here.
 */
#include <pwd.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <wchar.h>

/*
 * Writes the process's user name as wchar_t with its terminating null and sets *size to the
 * characters written, null included. A buffer smaller than that gets nothing: *size is set to the
 * size needed and 0 (FALSE) is returned, as Windows does.
 */
int GetUserNameW(wchar_t *buffer, unsigned int *size)
{
	struct passwd *pw = getpwuid(geteuid());
	if (pw == NULL || size == NULL)
		return 0;
	size_t needed = mbstowcs(NULL, pw->pw_name, 0) + 1;
	if (buffer == NULL || *size < needed) {
		*size = (unsigned int) needed;
		return 0;
	}
	mbstowcs(buffer, pw->pw_name, needed);
	*size = (unsigned int) needed;
	return 1;
}
