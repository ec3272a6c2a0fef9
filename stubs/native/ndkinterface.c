/*
 * Stand-in for libndkinterface, the native packet engine that dnsvpn/VpnImpl loads with
 * System.loadLibrary("ndkinterface"); the original is not in the tree and no registry serves it.
 *
 * A small DNS forwarder for the VPN's tun device. ndkProcessPacket reads the DNS query of an
 * IPv4/UDP packet sent to port 53 and asks the Java side getRedirectForDomain(domain). A redirect
 * IP is answered at once: an A record with that IP for an A query, an answer without records for
 * any other query type. With no redirect ("" or null) the query goes upstream through a UDP socket
 * that doSocketProtect(fd) keeps out of the tunnel, and ndkUpdate collects the answer. Replies are
 * queued as IPv4/UDP packets (from the DNS address the query was sent to) for
 * ndkFetchOutgoingPacket. The upstream server is the IPv4 address given to ndkInit, else the first
 * IPv4 nameserver of /etc/resolv.conf; without one, queries without a redirect get no answer.
 * VpnImpl calls every native from its one packet-loop thread, so there is no locking.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_PACKET 4096
#define QUEUE_SIZE 64
#define MAX_PENDING 64
#define UPSTREAM_TIMEOUT_SECONDS 5
#define ANSWER_TTL_SECONDS 60

struct packet {
    int len;
    uint8_t data[MAX_PACKET];
};

/* A query sent upstream: the socket it went out on and the addresses to answer with. */
struct pending {
    int used;
    int fd;
    uint8_t client_ip[4];
    uint8_t dns_ip[4];
    uint16_t client_port;
    uint16_t dns_port;
    time_t sent;
};

static struct packet queue[QUEUE_SIZE];
static int queue_head;
static int queue_count;
static struct pending pending[MAX_PENDING];
static struct sockaddr_in upstream;
static int has_upstream;

static uint16_t get16(const uint8_t *p) {
    return (uint16_t) ((p[0] << 8) | p[1]);
}

static void put16(uint8_t *p, uint16_t v) {
    p[0] = (uint8_t) (v >> 8);
    p[1] = (uint8_t) v;
}

static uint32_t sum16(uint32_t sum, const uint8_t *data, int len) {
    int i;
    for (i = 0; i + 1 < len; i += 2) {
        sum += get16(data + i);
    }
    if (len & 1) {
        sum += (uint32_t) data[len - 1] << 8;
    }
    return sum;
}

static uint16_t fold(uint32_t sum) {
    while (sum >> 16) {
        sum = (sum & 0xffff) + (sum >> 16);
    }
    return (uint16_t) ~sum;
}

/* Queues an IPv4/UDP packet from src to dst carrying payload; dropped when the queue is full. */
static void queue_reply(const uint8_t *src_ip, uint16_t src_port, const uint8_t *dst_ip, uint16_t dst_port,
                        const uint8_t *payload, int payload_len) {
    struct packet *p;
    uint8_t *ip, *udp, pseudo[12];
    uint16_t udp_checksum;

    if (queue_count == QUEUE_SIZE || payload_len < 0 || 28 + payload_len > MAX_PACKET) {
        return;
    }
    p = &queue[(queue_head + queue_count) % QUEUE_SIZE];
    ip = p->data;
    udp = ip + 20;
    memset(ip, 0, 28);
    ip[0] = 0x45;
    put16(ip + 2, (uint16_t) (28 + payload_len));
    ip[6] = 0x40; /* don't fragment */
    ip[8] = 64;   /* TTL */
    ip[9] = IPPROTO_UDP;
    memcpy(ip + 12, src_ip, 4);
    memcpy(ip + 16, dst_ip, 4);
    put16(ip + 10, fold(sum16(0, ip, 20)));

    put16(udp, src_port);
    put16(udp + 2, dst_port);
    put16(udp + 4, (uint16_t) (8 + payload_len));
    memcpy(udp + 8, payload, payload_len);
    memcpy(pseudo, src_ip, 4);
    memcpy(pseudo + 4, dst_ip, 4);
    pseudo[8] = 0;
    pseudo[9] = IPPROTO_UDP;
    put16(pseudo + 10, (uint16_t) (8 + payload_len));
    udp_checksum = fold(sum16(sum16(0, pseudo, 12), udp, 8 + payload_len));
    put16(udp + 6, udp_checksum == 0 ? 0xffff : udp_checksum);

    p->len = 28 + payload_len;
    queue_count++;
}

/* Reads the question name at off as "a.b.c"; returns the offset after it, or -1. */
static int read_name(const uint8_t *dns, int len, int off, char *out, int out_size) {
    int n = 0;
    while (off < len) {
        int label = dns[off++];
        int i;
        if (label == 0) {
            out[n] = 0;
            return off;
        }
        if ((label & 0xc0) != 0 || off + label > len || n + label + 2 > out_size) {
            return -1;
        }
        if (n > 0) {
            out[n++] = '.';
        }
        for (i = 0; i < label; i++) {
            uint8_t c = dns[off + i];
            out[n++] = (char) (c > 0x20 && c < 0x7f ? c : '?');
        }
        off += label;
    }
    return -1;
}

/* getRedirectForDomain(domain) into addr; 1 when it named an IPv4 address, 0 otherwise. */
static int redirect_for(JNIEnv *env, jobject thiz, const char *domain, uint8_t *addr) {
    int found = 0;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, "getRedirectForDomain", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jdomain;
    jstring result;

    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jdomain = (*env)->NewStringUTF(env, domain);
    result = (jstring) (*env)->CallObjectMethod(env, thiz, method, jdomain);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        result = NULL;
    }
    if (result != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, result, NULL);
        if (text != NULL) {
            found = text[0] != 0 && inet_pton(AF_INET, text, addr) == 1;
            (*env)->ReleaseStringUTFChars(env, result, text);
        }
        (*env)->DeleteLocalRef(env, result);
    }
    (*env)->DeleteLocalRef(env, jdomain);
    (*env)->DeleteLocalRef(env, cls);
    return found;
}

static void protect_socket(JNIEnv *env, jobject thiz, int fd) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, "doSocketProtect", "(I)V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, thiz, method, (jint) fd);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* Sends the query upstream on a protected socket and remembers whom to answer. */
static void forward_upstream(JNIEnv *env, jobject thiz, const uint8_t *ip, const uint8_t *udp,
                             const uint8_t *dns, int dns_len) {
    int slot, fd;
    for (slot = 0; slot < MAX_PENDING && pending[slot].used; slot++) {
    }
    if (!has_upstream || slot == MAX_PENDING) {
        return;
    }
    fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) {
        return;
    }
    protect_socket(env, thiz, fd);
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    if (sendto(fd, dns, dns_len, 0, (struct sockaddr *) &upstream, sizeof(upstream)) < 0) {
        close(fd);
        return;
    }
    pending[slot].used = 1;
    pending[slot].fd = fd;
    memcpy(pending[slot].client_ip, ip + 12, 4);
    memcpy(pending[slot].dns_ip, ip + 16, 4);
    pending[slot].client_port = get16(udp);
    pending[slot].dns_port = get16(udp + 2);
    pending[slot].sent = time(NULL);
}

static void reset(void) {
    int i;
    for (i = 0; i < MAX_PENDING; i++) {
        if (pending[i].used) {
            close(pending[i].fd);
            pending[i].used = 0;
        }
    }
    queue_head = 0;
    queue_count = 0;
}

JNIEXPORT void JNICALL
Java_com_norribex_vantage_vantagemdm_dnsvpn_VpnImpl_ndkInit(JNIEnv *env, jobject thiz, jstring dns) {
    const char *text = dns == NULL ? NULL : (*env)->GetStringUTFChars(env, dns, NULL);
    char line[256], server[64];
    FILE *resolv;

    reset();
    has_upstream = 0;
    memset(&upstream, 0, sizeof(upstream));
    upstream.sin_family = AF_INET;
    upstream.sin_port = htons(53);
    if (text != NULL) {
        has_upstream = inet_pton(AF_INET, text, &upstream.sin_addr) == 1;
        (*env)->ReleaseStringUTFChars(env, dns, text);
    }
    resolv = has_upstream ? NULL : fopen("/etc/resolv.conf", "r");
    if (resolv != NULL) {
        while (!has_upstream && fgets(line, sizeof(line), resolv) != NULL) {
            has_upstream = sscanf(line, " nameserver %63s", server) == 1
                           && inet_pton(AF_INET, server, &upstream.sin_addr) == 1;
        }
        fclose(resolv);
    }
}

JNIEXPORT void JNICALL
Java_com_norribex_vantage_vantagemdm_dnsvpn_VpnImpl_ndkProcessPacket(JNIEnv *env, jobject thiz, jbyteArray in, jint len) {
    uint8_t packet[MAX_PACKET], reply[MAX_PACKET], addr[4];
    const uint8_t *udp, *dns;
    char domain[256];
    int ihl, total, dns_len, qend;
    uint16_t qtype;

    if (in == NULL || len < 28) {
        return;
    }
    if (len > (*env)->GetArrayLength(env, in)) {
        len = (*env)->GetArrayLength(env, in);
    }
    if (len > MAX_PACKET) {
        len = MAX_PACKET;
    }
    (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) packet);

    /* IPv4, UDP, not a fragment, to port 53 */
    ihl = (packet[0] & 0x0f) * 4;
    total = get16(packet + 2);
    if ((packet[0] >> 4) != 4 || ihl < 20 || packet[9] != IPPROTO_UDP || (get16(packet + 6) & 0x3fff) != 0
        || total > len || total < ihl + 8) {
        return;
    }
    udp = packet + ihl;
    if (get16(udp + 2) != 53 || get16(udp + 4) < 8 || ihl + get16(udp + 4) > total) {
        return;
    }
    dns = udp + 8;
    dns_len = get16(udp + 4) - 8;

    /* a standard query (QR 0, opcode 0) with a question */
    if (dns_len < 12 || (dns[2] & 0xf8) != 0 || get16(dns + 4) == 0) {
        return;
    }
    qend = read_name(dns, dns_len, 12, domain, sizeof(domain));
    if (qend < 0 || qend + 4 > dns_len) {
        return;
    }
    qtype = get16(dns + qend);
    qend += 4;

    if (!redirect_for(env, thiz, domain, addr)) {
        forward_upstream(env, thiz, packet, udp, dns, dns_len);
        return;
    }
    /* the answer: header and first question of the query, then one A record for an A query */
    memcpy(reply, dns, qend);
    reply[2] = (uint8_t) (0x80 | (dns[2] & 0x01)); /* response, recursion desired as asked */
    reply[3] = 0x80;                               /* recursion available, no error */
    put16(reply + 4, 1);
    put16(reply + 6, (uint16_t) (qtype == 1 ? 1 : 0));
    put16(reply + 8, 0);
    put16(reply + 10, 0);
    if (qtype == 1) {
        put16(reply + qend, 0xc00c); /* the name of the question */
        put16(reply + qend + 2, 1);  /* type A */
        put16(reply + qend + 4, 1);  /* class IN */
        put16(reply + qend + 6, 0);
        put16(reply + qend + 8, ANSWER_TTL_SECONDS);
        put16(reply + qend + 10, 4);
        memcpy(reply + qend + 12, addr, 4);
        qend += 16;
    }
    queue_reply(packet + 16, get16(udp + 2), packet + 12, get16(udp), reply, qend);
}

JNIEXPORT jint JNICALL
Java_com_norribex_vantage_vantagemdm_dnsvpn_VpnImpl_ndkFetchOutgoingPacket(JNIEnv *env, jobject thiz, jbyteArray out) {
    struct packet *p;
    int len;

    if (queue_count == 0 || out == NULL) {
        return 0;
    }
    p = &queue[queue_head];
    queue_head = (queue_head + 1) % QUEUE_SIZE;
    queue_count--;
    len = p->len;
    if (len > (*env)->GetArrayLength(env, out)) {
        return 0;
    }
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) p->data);
    return len;
}

JNIEXPORT void JNICALL
Java_com_norribex_vantage_vantagemdm_dnsvpn_VpnImpl_ndkUpdate(JNIEnv *env, jobject thiz) {
    uint8_t answer[MAX_PACKET];
    time_t now = time(NULL);
    int i;

    for (i = 0; i < MAX_PENDING; i++) {
        ssize_t n;
        if (!pending[i].used) {
            continue;
        }
        n = recv(pending[i].fd, answer, sizeof(answer) - 28, 0);
        if (n > 0) {
            queue_reply(pending[i].dns_ip, pending[i].dns_port, pending[i].client_ip, pending[i].client_port, answer, (int) n);
        } else if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK) && now - pending[i].sent < UPSTREAM_TIMEOUT_SECONDS) {
            continue;
        }
        close(pending[i].fd);
        pending[i].used = 0;
    }
}
