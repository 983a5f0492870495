/* Stand-in for the JniModel native library LinkIPC loads (the smart-config sender, not part of this project): native_multi_start
 * sends LinkIPC's packet again and again, as a UDP datagram to the simulated cameras' pairing listener on 127.0.0.1 (the port in
 * SimulatedCamera.pairPort), until native_multi_stop. */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

static unsigned char packet[256];
static int length, port;
static volatile int sending;
static pthread_t sender;

static void *send_loop(void *unused) {
    int s = socket(AF_INET, SOCK_DGRAM, 0);
    struct sockaddr_in to = {0};
    to.sin_family = AF_INET;
    to.sin_port = htons(port);
    to.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    while (sending) {
        sendto(s, packet, length, 0, (struct sockaddr *) &to, sizeof to);
        usleep(200000);
    }
    close(s);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_example_dhcommonlib_smartConfig_LinkIPC_native_1multi_1stop(JNIEnv *env, jobject self) {
    if (!sending) return 0;
    sending = 0;
    pthread_join(sender, NULL);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_example_dhcommonlib_smartConfig_LinkIPC_native_1multi_1start(JNIEnv *env, jobject self, jbyteArray data) {
    Java_com_example_dhcommonlib_smartConfig_LinkIPC_native_1multi_1stop(env, self);
    jclass camera = (*env)->FindClass(env, "com/company/NetSDK/SimulatedCamera");
    if (camera == NULL) return -1;
    port = (*env)->GetStaticIntField(env, camera, (*env)->GetStaticFieldID(env, camera, "pairPort", "I"));
    length = (*env)->GetArrayLength(env, data);
    if (port == 0 || length > (int) sizeof packet) return -1;
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) packet);
    sending = 1;
    return pthread_create(&sender, NULL, send_loop, NULL);
}
