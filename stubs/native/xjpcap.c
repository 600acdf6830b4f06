/*
 * Stand-in for the native capture library "xjpcap" (a JNI library that cannot be had), written in
 * C over libpcap from the native methods declared in net.obmevel.xjpcap.NetworkAdapterHook and
 * from what its Java side does with their results.
 *
 * Routes: a table of 55 slots indexed by the id the Java side takes with acquireRoute. open fills
 * a slot, close only marks it closed (a capture may still be reading on another thread), and
 * closeCleanup, which the Java side calls once no capture is in progress, closes the handle.
 * Build: see build.sh. Capture needs root or CAP_NET_RAW.
 */
#include <jni.h>
#include <pcap.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <net/if.h>
#include <netinet/in.h>
#include <sys/ioctl.h>
#include <sys/socket.h>

#define MAX_ROUTES 55
#define DEFAULT_WAIT_MS 100

struct route {
    pcap_t *handle;
    bpf_u_int32 netmask;
    int wait_ms;
    volatile int closed;
};

static struct route routes[MAX_ROUTES];

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

static struct route *route_at(jint id)
{
    if (id < 0 || id >= MAX_ROUTES || routes[id].handle == NULL)
        return NULL;
    return &routes[id];
}

JNIEXPORT void JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_initializeLibrary(JNIEnv *env, jclass cls)
{
    memset(routes, 0, sizeof(routes));
}

/* Calls a String setter of NetworkAdapter. */
static void set_text(JNIEnv *env, jobject adapter, const char *setter, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, adapter);
    jmethodID m = (*env)->GetMethodID(env, cls, setter, "(Ljava/lang/String;)V");
    jstring s;
    if (m == NULL)
        return;
    s = (*env)->NewStringUTF(env, value);
    (*env)->CallVoidMethod(env, adapter, m, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

/* Default gateway of an interface from /proc/net/route, "0.0.0.0" when it has none. */
static void default_gateway(const char *name, char *out, size_t size)
{
    char line[256], iface[64];
    unsigned long dest, gw;
    FILE *f = fopen("/proc/net/route", "r");
    snprintf(out, size, "0.0.0.0");
    if (f == NULL)
        return;
    while (fgets(line, sizeof(line), f) != NULL) {
        if (sscanf(line, "%63s %lx %lx", iface, &dest, &gw) == 3 && dest == 0 && strcmp(iface, name) == 0) {
            struct in_addr a;
            a.s_addr = (in_addr_t) gw;
            inet_ntop(AF_INET, &a, out, size);
            break;
        }
    }
    fclose(f);
}

/* MAC address of an interface as xx:xx:xx:xx:xx:xx, "" when it has none. */
static void mac_address(const char *name, char *out, size_t size)
{
    struct ifreq ifr;
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    out[0] = '\0';
    if (fd < 0)
        return;
    memset(&ifr, 0, sizeof(ifr));
    strncpy(ifr.ifr_name, name, IFNAMSIZ - 1);
    if (ioctl(fd, SIOCGIFHWADDR, &ifr) == 0) {
        unsigned char *m = (unsigned char *) ifr.ifr_hwaddr.sa_data;
        snprintf(out, size, "%02x:%02x:%02x:%02x:%02x:%02x", m[0], m[1], m[2], m[3], m[4], m[5]);
    }
    close(fd);
}

JNIEXPORT jint JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_getNetworkAdapters(JNIEnv *env, jclass cls, jobjectArray adapters)
{
    char errbuf[PCAP_ERRBUF_SIZE], text[512], host[256];
    pcap_if_t *all, *dev;
    jint count = 0, max = (*env)->GetArrayLength(env, adapters);

    if (pcap_findalldevs(&all, errbuf) != 0) {
        throw_new(env, "net/sourceforge/jpcap/CaptureDeviceLookupException", errbuf);
        return 0;
    }
    if (gethostname(host, sizeof(host)) != 0)
        host[0] = '\0';
    host[sizeof(host) - 1] = '\0';

    for (dev = all; dev != NULL && count < max; dev = dev->next) {
        pcap_addr_t *a;
        jobject adapter = (*env)->GetObjectArrayElement(env, adapters, count);
        if (adapter == NULL)
            break;
        set_text(env, adapter, "setName", dev->name);
        /* The Java side takes the interface name from between the single quotes. */
        snprintf(text, sizeof(text), "%s '%s'", dev->description ? dev->description : dev->name, dev->name);
        set_text(env, adapter, "setDescription", text);
        for (a = dev->addresses; a != NULL; a = a->next) {
            if (a->addr != NULL && a->addr->sa_family == AF_INET) {
                inet_ntop(AF_INET, &((struct sockaddr_in *) a->addr)->sin_addr, text, sizeof(text));
                set_text(env, adapter, "setIPAddress", text);
                if (a->netmask != NULL) {
                    inet_ntop(AF_INET, &((struct sockaddr_in *) a->netmask)->sin_addr, text, sizeof(text));
                    set_text(env, adapter, "setSubnetMask", text);
                }
                break;
            }
        }
        default_gateway(dev->name, text, sizeof(text));
        set_text(env, adapter, "setGatewayAddress", text);
        mac_address(dev->name, text, sizeof(text));
        set_text(env, adapter, "setMacAddress", text);
        set_text(env, adapter, "setComputerName", host);
        (*env)->DeleteLocalRef(env, adapter);
        if ((*env)->ExceptionCheck(env))
            break;
        count++;
    }
    pcap_freealldevs(all);
    return count;
}

JNIEXPORT void JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_open(JNIEnv *env, jobject self, jint id, jstring device,
                                                jint snapLen, jboolean promisc, jint to_ms)
{
    char errbuf[PCAP_ERRBUF_SIZE], msg[PCAP_ERRBUF_SIZE + 300];
    bpf_u_int32 net, mask;
    const char *name;
    pcap_t *p;
    int rc, wait_ms = to_ms > 0 ? to_ms : DEFAULT_WAIT_MS;

    if (id < 0 || id >= MAX_ROUTES || routes[id].handle != NULL) {
        throw_new(env, "net/sourceforge/jpcap/CaptureDeviceOpenException", "Unable to open device: bad route id");
        return;
    }
    name = (*env)->GetStringUTFChars(env, device, NULL);
    if (name == NULL)
        return;
    errbuf[0] = '\0';
    p = pcap_create(name, errbuf);
    if (p != NULL) {
        pcap_set_snaplen(p, snapLen);
        pcap_set_promisc(p, promisc ? 1 : 0);
        pcap_set_timeout(p, wait_ms);
        pcap_set_immediate_mode(p, 1);
        rc = pcap_activate(p);
        if (rc < 0) {
            snprintf(errbuf, sizeof(errbuf), "%s", rc == PCAP_ERROR ? pcap_geterr(p) : pcap_statustostr(rc));
            pcap_close(p);
            p = NULL;
        } else if (pcap_setnonblock(p, 1, errbuf) != 0) {
            pcap_close(p);
            p = NULL;
        }
    }
    if (p == NULL) {
        snprintf(msg, sizeof(msg), "Unable to open device '%s': %s", name, errbuf);
        (*env)->ReleaseStringUTFChars(env, device, name);
        throw_new(env, "net/sourceforge/jpcap/CaptureDeviceOpenException", msg);
        return;
    }
    if (pcap_lookupnet(name, &net, &mask, errbuf) != 0)
        mask = PCAP_NETMASK_UNKNOWN;
    (*env)->ReleaseStringUTFChars(env, device, name);

    routes[id].netmask = mask;
    routes[id].wait_ms = wait_ms;
    routes[id].closed = 0;
    routes[id].handle = p;
}

JNIEXPORT void JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_setFilter(JNIEnv *env, jobject self, jint id, jstring filter,
                                                     jboolean optimize)
{
    struct route *r = route_at(id);
    struct bpf_program prog;
    const char *text;
    char msg[PCAP_ERRBUF_SIZE + 300];

    if (r == NULL || r->closed) {
        throw_new(env, "net/sourceforge/jpcap/InvalidFilterException", "SetFilter Failed: route closed");
        return;
    }
    text = (*env)->GetStringUTFChars(env, filter, NULL);
    if (text == NULL)
        return;
    if (pcap_compile(r->handle, &prog, text, optimize ? 1 : 0, r->netmask) != 0) {
        snprintf(msg, sizeof(msg), "SetFilter Failed ('%s'): %s", text, pcap_geterr(r->handle));
        (*env)->ReleaseStringUTFChars(env, filter, text);
        throw_new(env, "net/sourceforge/jpcap/InvalidFilterException", msg);
        return;
    }
    (*env)->ReleaseStringUTFChars(env, filter, text);
    if (pcap_setfilter(r->handle, &prog) != 0) {
        snprintf(msg, sizeof(msg), "SetFilter Failed: %s", pcap_geterr(r->handle));
        throw_new(env, "net/sourceforge/jpcap/InvalidFilterException", msg);
    }
    pcap_freecode(&prog);
}

/* 1: one frame copied into buf (truncated to its length), 0: none arrived in time, <0: error. */
JNIEXPORT jint JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_capturePacket(JNIEnv *env, jobject self, jint id, jbyteArray buf)
{
    struct route *r = route_at(id);
    struct pcap_pkthdr *hdr;
    const u_char *data;
    struct pollfd pfd;
    jsize len;
    int rc;

    if (r == NULL)
        return -1;
    if (r->closed)
        return 0;
    rc = pcap_next_ex(r->handle, &hdr, &data);
    if (rc == 0) {
        pfd.fd = pcap_get_selectable_fd(r->handle);
        pfd.events = POLLIN;
        pfd.revents = 0;
        if (pfd.fd < 0 || poll(&pfd, 1, r->wait_ms) <= 0 || r->closed)
            return 0;
        rc = pcap_next_ex(r->handle, &hdr, &data);
    }
    if (rc != 1)
        return r->closed ? 0 : rc;
    len = (*env)->GetArrayLength(env, buf);
    if ((jsize) hdr->caplen < len)
        len = (jsize) hdr->caplen;
    (*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *) data);
    return 1;
}

/* 0 when sent. */
JNIEXPORT jint JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_sendPacket(JNIEnv *env, jobject self, jint id, jbyteArray packet, jint len)
{
    struct route *r = route_at(id);
    jbyte *bytes;
    int rc;

    if (r == NULL || r->closed || len < 0 || len > (*env)->GetArrayLength(env, packet))
        return -1;
    bytes = (*env)->GetByteArrayElements(env, packet, NULL);
    if (bytes == NULL)
        return -1;
    rc = pcap_sendpacket(r->handle, (const u_char *) bytes, len);
    (*env)->ReleaseByteArrayElements(env, packet, bytes, JNI_ABORT);
    return rc == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_close(JNIEnv *env, jobject self, jint id)
{
    struct route *r = route_at(id);
    if (r != NULL)
        r->closed = 1;
}

JNIEXPORT void JNICALL
Java_net_obmevel_xjpcap_NetworkAdapterHook_closeCleanup(JNIEnv *env, jobject self, jint id)
{
    struct route *r = route_at(id);
    if (r != NULL) {
        pcap_close(r->handle);
        memset(r, 0, sizeof(*r));
    }
}
