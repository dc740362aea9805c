/*
 * Stand-in for the Windows library secur32 (a host this machine lacks), built into libsecur32.so
 * for JNA: the four SSPI calls Secure32DLL binds, with a Negotiate package of its own. Its token
 * is the text "SPNEGO-STANDIN user=<current user> spn=<target SPN>", which the STS stand-in reads.
 * The structures use long where the Java side has NativeLong or a handle's Pointer.
 */
#include <pwd.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <wchar.h>

#define SEC_E_OK                 0x00000000
#define SEC_E_INVALID_HANDLE     0x80090301
#define SEC_E_TARGET_UNKNOWN     0x80090303
#define SEC_E_SECPKG_NOT_FOUND   0x80090305
#define SEC_E_BUFFER_TOO_SMALL   0x80090321
#define SECBUFFER_TOKEN          2
#define HANDLE_MAGIC             0x53504e47L

typedef struct { long lower; long upper; } SecHandle;
typedef struct { long low; long high; } TimeStamp;
typedef struct { long bufferSize; long bufferType; void *buffer; } SecBuffer;
typedef struct { long version; long nBuffers; SecBuffer *buffers; } SecBufferDesc;

static long next_handle = 1;

static int valid(const SecHandle *handle)
{
	return handle != NULL && handle->upper == HANDLE_MAGIC && handle->lower > 0;
}

static void set_expiry(TimeStamp *expiry)
{
	if (expiry != NULL) {
		expiry->low = (long) time(NULL) + 10 * 3600;
		expiry->high = 0;
	}
}

unsigned int AcquireCredentialsHandleW(const wchar_t *principal, const wchar_t *package, long credentialUse,
		void *logonId, void *authData, void *getKeyFn, void *getKeyArgument, SecHandle *credential,
		TimeStamp *expiry)
{
	if (package == NULL || wcscmp(package, L"Negotiate") != 0)
		return SEC_E_SECPKG_NOT_FOUND;
	if (credential == NULL)
		return SEC_E_INVALID_HANDLE;
	credential->lower = next_handle++;
	credential->upper = HANDLE_MAGIC;
	set_expiry(expiry);
	return SEC_E_OK;
}

unsigned int InitializeSecurityContextW(SecHandle *credential, SecHandle *inContext, const wchar_t *targetName,
		long contextReq, long reserved1, long targetDataRep, SecBufferDesc *input, long reserved2,
		SecHandle *newContext, SecBufferDesc *output, unsigned int *contextAttr, TimeStamp *expiry)
{
	if (!valid(credential) || output == NULL || output->nBuffers < 1 || output->buffers == NULL
			|| output->buffers[0].bufferType != SECBUFFER_TOKEN)
		return SEC_E_INVALID_HANDLE;

	/* An SPN is service/host: one slash with text on both sides. */
	const wchar_t *slash = targetName == NULL ? NULL : wcschr(targetName, L'/');
	if (slash == NULL || slash == targetName || slash[1] == L'\0' || wcschr(slash + 1, L'/') != NULL)
		return SEC_E_TARGET_UNKNOWN;

	struct passwd *pw = getpwuid(geteuid());
	char token[1024];
	int length = snprintf(token, sizeof token, "SPNEGO-STANDIN user=%s spn=%ls",
			pw != NULL ? pw->pw_name : "UNKNOWN", targetName);
	if (length < 0 || length >= (int) sizeof token || length > output->buffers[0].bufferSize)
		return SEC_E_BUFFER_TOO_SMALL;

	memcpy(output->buffers[0].buffer, token, length);
	output->buffers[0].bufferSize = length;
	if (newContext != NULL) {
		newContext->lower = next_handle++;
		newContext->upper = HANDLE_MAGIC;
	}
	if (contextAttr != NULL)
		*contextAttr = 0;
	set_expiry(expiry);
	return SEC_E_OK;
}

unsigned int FreeCredentialsHandle(SecHandle *credential)
{
	if (!valid(credential))
		return SEC_E_INVALID_HANDLE;
	credential->lower = 0;
	credential->upper = 0;
	return SEC_E_OK;
}

/* A context handle is released as a credentials handle is. */
unsigned int DeleteSecurityContext(SecHandle *context)
{
	return FreeCredentialsHandle(context);
}
