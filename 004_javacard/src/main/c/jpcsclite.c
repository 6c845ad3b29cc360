/*
 * jpcsclite native library: the PC/SC constants of com.sun.javacard.jpcsclite.PCSCLite and the
 * PC/SC calls of com.sun.javacard.jpcsclite.PCSCLiteAccess, over pcsc-lite (winscard).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <winscard.h>

#define NATIVE_LIB_VERSION "1.0.0"

/* fields of ConnectionType, Card and State, set by NativeInitialize */
static jfieldID fidContext, fidReaders, fidHandle, fidProtocol, fidAtr;

/* in the order PCSCLite.initialize() reads them */
static const jint codes[] = {
    SCARD_S_SUCCESS,
    SCARD_SCOPE_USER, SCARD_SCOPE_TERMINAL, SCARD_SCOPE_SYSTEM, SCARD_SCOPE_GLOBAL,
    SCARD_PROTOCOL_T0, SCARD_PROTOCOL_T1, SCARD_PROTOCOL_RAW, SCARD_PROTOCOL_ANY,
    SCARD_SHARE_EXCLUSIVE, SCARD_SHARE_SHARED, SCARD_SHARE_DIRECT,
    SCARD_LEAVE_CARD, SCARD_RESET_CARD, SCARD_UNPOWER_CARD, SCARD_EJECT_CARD,
    SCARD_UNKNOWN, SCARD_ABSENT, SCARD_PRESENT, SCARD_SWALLOWED, SCARD_POWERED,
    SCARD_NEGOTIABLE, SCARD_SPECIFIC,
    SCARD_STATE_UNAWARE, SCARD_STATE_IGNORE, SCARD_STATE_CHANGED, SCARD_STATE_UNKNOWN,
    SCARD_STATE_UNAVAILABLE, SCARD_STATE_EMPTY, SCARD_STATE_PRESENT, SCARD_STATE_ATRMATCH,
    SCARD_STATE_EXCLUSIVE, SCARD_STATE_INUSE, SCARD_STATE_MUTE,
    SCARD_E_CANCELLED, SCARD_E_CANT_DISPOSE, SCARD_E_INSUFFICIENT_BUFFER, SCARD_E_INVALID_ATR,
    SCARD_E_INVALID_HANDLE, SCARD_E_INVALID_PARAMETER, SCARD_E_INVALID_TARGET,
    SCARD_E_INVALID_VALUE, SCARD_E_NO_MEMORY, SCARD_F_COMM_ERROR, SCARD_F_INTERNAL_ERROR,
    SCARD_F_UNKNOWN_ERROR, SCARD_F_WAITED_TOO_LONG, SCARD_E_UNKNOWN_READER, SCARD_E_TIMEOUT,
    SCARD_E_SHARING_VIOLATION, SCARD_E_NO_SMARTCARD, SCARD_E_UNKNOWN_CARD,
    SCARD_E_PROTO_MISMATCH, SCARD_E_NOT_READY, SCARD_E_SYSTEM_CANCELLED,
    SCARD_E_NOT_TRANSACTED, SCARD_E_READER_UNAVAILABLE, SCARD_W_UNSUPPORTED_CARD,
    SCARD_W_UNRESPONSIVE_CARD, SCARD_W_UNPOWERED_CARD, SCARD_W_RESET_CARD,
    SCARD_W_REMOVED_CARD,
    SCARD_E_PCI_TOO_SMALL, SCARD_E_READER_UNSUPPORTED, SCARD_E_DUPLICATE_READER,
    SCARD_E_CARD_UNSUPPORTED, SCARD_E_NO_SERVICE, SCARD_E_SERVICE_STOPPED
};

JNIEXPORT jstring JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLite_getNativeLibVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NATIVE_LIB_VERSION);
}

JNIEXPORT jintArray JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLite_NativeInitialize(JNIEnv *env, jclass cls,
    jclass connectionType, jclass card, jclass state)
{
    jsize n = sizeof(codes) / sizeof(codes[0]);
    jintArray arr;

    fidContext = (*env)->GetFieldID(env, connectionType, "context", "J");
    fidReaders = (*env)->GetFieldID(env, connectionType, "readers", "[Ljava/lang/String;");
    fidHandle = (*env)->GetFieldID(env, card, "handle", "J");
    fidProtocol = (*env)->GetFieldID(env, card, "protocol", "I");
    fidAtr = (*env)->GetFieldID(env, state, "atr", "[B");
    if ((*env)->ExceptionCheck(env))
        return NULL;

    arr = (*env)->NewIntArray(env, n);
    if (arr != NULL)
        (*env)->SetIntArrayRegion(env, arr, 0, n, codes);
    return arr;
}

JNIEXPORT jint JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLiteAccess_establishContext(JNIEnv *env, jclass cls,
    jint scope, jobject conn)
{
    SCARDCONTEXT ctx;
    LONG rv = SCardEstablishContext((DWORD)scope, NULL, NULL, &ctx);

    if (rv == SCARD_S_SUCCESS)
        (*env)->SetLongField(env, conn, fidContext, (jlong)ctx);
    return (jint)rv;
}

JNIEXPORT jint JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLiteAccess_listReaders(JNIEnv *env, jclass cls,
    jobject conn)
{
    SCARDCONTEXT ctx = (SCARDCONTEXT)(*env)->GetLongField(env, conn, fidContext);
    DWORD len = 0;
    char *names, *p;
    jsize count = 0, i = 0;
    jobjectArray readers;
    LONG rv = SCardListReaders(ctx, NULL, NULL, &len);

    if (rv != SCARD_S_SUCCESS)
        return (jint)rv;
    names = malloc(len);
    if (names == NULL)
        return (jint)SCARD_E_NO_MEMORY;
    rv = SCardListReaders(ctx, NULL, names, &len);
    if (rv == SCARD_S_SUCCESS) {
        /* a multi-string: names ended by '\0', the list by another '\0' */
        for (p = names; *p != '\0'; p += strlen(p) + 1)
            count++;
        readers = (*env)->NewObjectArray(env, count,
            (*env)->FindClass(env, "java/lang/String"), NULL);
        for (p = names; readers != NULL && *p != '\0'; p += strlen(p) + 1)
            (*env)->SetObjectArrayElement(env, readers, i++, (*env)->NewStringUTF(env, p));
        (*env)->SetObjectField(env, conn, fidReaders, readers);
    }
    free(names);
    return (jint)rv;
}

JNIEXPORT jint JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLiteAccess_connect(JNIEnv *env, jclass cls,
    jobject conn, jstring reader, jint shareMode, jint preferredProtocols, jobject card,
    jobject state)
{
    SCARDCONTEXT ctx = (SCARDCONTEXT)(*env)->GetLongField(env, conn, fidContext);
    SCARDHANDLE hCard;
    DWORD protocol, readerState, nameLen = MAX_READERNAME, atrLen = MAX_ATR_SIZE;
    char name[MAX_READERNAME];
    BYTE atr[MAX_ATR_SIZE];
    jbyteArray jatr;
    const char *szReader = (*env)->GetStringUTFChars(env, reader, NULL);
    LONG rv;

    if (szReader == NULL)
        return (jint)SCARD_E_NO_MEMORY;
    rv = SCardConnect(ctx, szReader, (DWORD)shareMode, (DWORD)preferredProtocols, &hCard,
        &protocol);
    (*env)->ReleaseStringUTFChars(env, reader, szReader);
    if (rv != SCARD_S_SUCCESS)
        return (jint)rv;
    (*env)->SetLongField(env, card, fidHandle, (jlong)hCard);
    (*env)->SetIntField(env, card, fidProtocol, (jint)protocol);

    /* the ATR of the card just connected */
    rv = SCardStatus(hCard, name, &nameLen, &readerState, &protocol, atr, &atrLen);
    if (rv != SCARD_S_SUCCESS)
        return (jint)rv;
    jatr = (*env)->NewByteArray(env, atrLen);
    if (jatr == NULL)
        return (jint)SCARD_E_NO_MEMORY;
    (*env)->SetByteArrayRegion(env, jatr, 0, atrLen, (jbyte *)atr);
    (*env)->SetObjectField(env, state, fidAtr, jatr);
    return (jint)rv;
}

JNIEXPORT jint JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLiteAccess_transmit(JNIEnv *env, jclass cls,
    jobject card, jbyteArray command, jbyteArray response, jintArray responseLength)
{
    SCARDHANDLE hCard = (SCARDHANDLE)(*env)->GetLongField(env, card, fidHandle);
    jint protocol = (*env)->GetIntField(env, card, fidProtocol);
    DWORD cmdLen = (*env)->GetArrayLength(env, command);
    DWORD respLen = (*env)->GetArrayLength(env, response);
    jbyte *cmd = (*env)->GetByteArrayElements(env, command, NULL);
    jbyte *resp = (*env)->GetByteArrayElements(env, response, NULL);
    jint len;
    LONG rv = SCARD_E_NO_MEMORY;

    if (cmd != NULL && resp != NULL)
        rv = SCardTransmit(hCard,
            protocol == SCARD_PROTOCOL_T0 ? SCARD_PCI_T0 : SCARD_PCI_T1,
            (BYTE *)cmd, cmdLen, NULL, (BYTE *)resp, &respLen);
    if (cmd != NULL)
        (*env)->ReleaseByteArrayElements(env, command, cmd, JNI_ABORT);
    if (resp != NULL)
        (*env)->ReleaseByteArrayElements(env, response, resp, 0);
    if (rv == SCARD_S_SUCCESS) {
        len = (jint)respLen;
        (*env)->SetIntArrayRegion(env, responseLength, 0, 1, &len);
    }
    return (jint)rv;
}

JNIEXPORT jint JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLiteAccess_disconnect(JNIEnv *env, jclass cls,
    jobject card, jint disposition)
{
    SCARDHANDLE hCard = (SCARDHANDLE)(*env)->GetLongField(env, card, fidHandle);

    return (jint)SCardDisconnect(hCard, (DWORD)disposition);
}

JNIEXPORT jint JNICALL
Java_com_sun_javacard_jpcsclite_PCSCLiteAccess_releaseContext(JNIEnv *env, jclass cls,
    jobject conn)
{
    SCARDCONTEXT ctx = (SCARDCONTEXT)(*env)->GetLongField(env, conn, fidContext);

    return (jint)SCardReleaseContext(ctx);
}
