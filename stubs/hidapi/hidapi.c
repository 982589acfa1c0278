/*
 * Stand-in for the native hidapi library (libhidapi.so) that simulates one USB temperature/humidity
 * data logger, for machines without the device. hid4java 0.7.0 loads it instead of its own copy
 * when the JVM runs with -Djna.library.path=stubs/hidapi.
 *
 * The logger's recording is not built in: it comes from a folder that plays the logger's disk,
 * $LOGGER_DISK or else disk/ beside this library. The folder holds settings.txt (key=value lines,
 * described in the default one) and the log <file>.csv. It is read again on every command, so
 * edits take effect at once. While a file named "unplugged" exists in the folder, no device is
 * enumerated.
 *
 * Protocol: the program writes 15-byte frames (AA .. CRC lo, CRC hi, 55) after a report-ID byte.
 * "read settings" (01 01) is answered with a 190-byte frame in three 64-byte reports, "read
 * totals" (02 01) with a 60-byte frame in one report, and "stop" (08 00) turns status 3 (running)
 * into 4 (stopped) until the program is restarted. Replies wait in one queue per device, shared by
 * all handles, and a new command clears it. Checksums are Modbus CRC-16, low byte first.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <wchar.h>

#define REPORT 64          /* bytes per input report */
#define MAX_REPORTS 8
#define READ_CAP_MS 5000   /* how long a blocking read waits before it returns 0 */

struct hid_device_info {
    char *path;
    unsigned short vendor_id;
    unsigned short product_id;
    wchar_t *serial_number;
    unsigned short release_number;
    wchar_t *manufacturer_string;
    wchar_t *product_string;
    unsigned short usage_page;
    unsigned short usage;
    int interface_number;
    struct hid_device_info *next;
};

typedef struct hid_device_ {
    int nonblock;
} hid_device;

/* The one simulated device. hid_enumerate hands out this node, so freeing it is a no-op. */
static struct hid_device_info device_info = {
    "sim-hidraw-0", 0x1209, 0x0001, L"0001", 0x0100, L"Stand-in", L"DataLogo", 0xFF00, 0x0001, 0, NULL
};

/* Settings of the logger as read from settings.txt. String sizes are the frame fields plus a NUL. */
struct logger {
    int status, language, unit, interval, period, report, dst, rec_mode, start_mode, start_delay, date_order;
    int utc_hour, utc_minute;
    char utc_sign;
    char model[16], serial[12], version[9], trip[61], disk[17], file[26];
    struct tm clock, start_time;
    float limit[6];
    int delay[6], trigger[6];
};

static const char *limit_names[6] = {"h3", "h2", "h1", "l1", "l2", "l3"};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t arrived = PTHREAD_COND_INITIALIZER;
static unsigned char queue[MAX_REPORTS][REPORT];
static int queue_head, queue_count;
static char stopped_dir[PATH_MAX];   /* disk folder whose logger received "stop" */

/* The disk folder: $LOGGER_DISK, else disk/ in the directory this library was loaded from. */
static const char *disk_dir(char *buf) {
    const char *env = getenv("LOGGER_DISK");
    if (env != NULL && *env != '\0') {
        return env;
    }
    Dl_info dl;
    dladdr((void *) disk_dir, &dl);
    snprintf(buf, PATH_MAX - 8, "%s", dl.dli_fname);
    char *slash = strrchr(buf, '/');
    strcpy(slash != NULL ? slash + 1 : buf, "disk");
    return buf;
}

static int unplugged(void) {
    char buf[PATH_MAX], path[PATH_MAX + 16];
    snprintf(path, sizeof path, "%s/unplugged", disk_dir(buf));
    return access(path, F_OK) == 0;
}

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') {
        s++;
    }
    char *end = s + strlen(s);
    while (end > s && strchr(" \t\r\n", end[-1]) != NULL) {
        *--end = '\0';
    }
    return s;
}

/* "now" or "yyyy-MM-dd HH:mm:ss". */
static void parse_time(const char *v, struct tm *t) {
    time_t now = time(NULL);
    localtime_r(&now, t);
    if (strcmp(v, "now") != 0 && sscanf(v, "%d-%d-%d %d:%d:%d", &t->tm_year, &t->tm_mon, &t->tm_mday,
                                         &t->tm_hour, &t->tm_min, &t->tm_sec) == 6) {
        t->tm_year -= 1900;
        t->tm_mon -= 1;
        t->tm_isdst = -1;
        mktime(t);   /* fills in tm_wday */
    }
}

static void load_settings(const char *dir, struct logger *lg) {
    memset(lg, 0, sizeof *lg);
    lg->utc_sign = '+';
    parse_time("now", &lg->clock);
    parse_time("now", &lg->start_time);
    struct { const char *key; int *val; } ints[] = {
        {"status", &lg->status}, {"language", &lg->language}, {"unit", &lg->unit},
        {"interval", &lg->interval}, {"period", &lg->period}, {"report", &lg->report}, {"dst", &lg->dst},
        {"rec_mode", &lg->rec_mode}, {"start_mode", &lg->start_mode}, {"start_delay", &lg->start_delay},
        {"date_order", &lg->date_order},
    };
    struct { const char *key; char *val; size_t size; } strs[] = {
        {"model", lg->model, sizeof lg->model}, {"serial", lg->serial, sizeof lg->serial},
        {"version", lg->version, sizeof lg->version}, {"trip", lg->trip, sizeof lg->trip},
        {"disk", lg->disk, sizeof lg->disk}, {"file", lg->file, sizeof lg->file},
    };
    char path[PATH_MAX + 16], line[256], key[64];
    snprintf(path, sizeof path, "%s/settings.txt", dir);
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        fprintf(stderr, "hidapi stand-in: cannot read %s\n", path);
        return;
    }
    while (fgets(line, sizeof line, f) != NULL) {
        char *eq = strchr(line, '=');
        if (line[0] == '#' || eq == NULL) {
            continue;
        }
        *eq = '\0';
        char *k = trim(line), *v = trim(eq + 1);
        for (size_t i = 0; i < sizeof ints / sizeof ints[0]; i++) {
            if (strcmp(k, ints[i].key) == 0) {
                *ints[i].val = atoi(v);
            }
        }
        for (size_t i = 0; i < sizeof strs / sizeof strs[0]; i++) {
            if (strcmp(k, strs[i].key) == 0) {
                snprintf(strs[i].val, strs[i].size, "%s", v);
            }
        }
        for (int i = 0; i < 6; i++) {
            if (strcmp(k, limit_names[i]) == 0) {
                lg->limit[i] = strtof(v, NULL);
            }
            snprintf(key, sizeof key, "%s_delay", limit_names[i]);
            if (strcmp(k, key) == 0) {
                lg->delay[i] = atoi(v);
            }
            snprintf(key, sizeof key, "%s_trigger", limit_names[i]);
            if (strcmp(k, key) == 0) {
                lg->trigger[i] = atoi(v);
            }
        }
        if (strcmp(k, "clock") == 0) {
            parse_time(v, &lg->clock);
        } else if (strcmp(k, "start_time") == 0) {
            parse_time(v, &lg->start_time);
        } else if (strcmp(k, "utc") == 0) {
            sscanf(v, "%c%d:%d", &lg->utc_sign, &lg->utc_hour, &lg->utc_minute);
        }
    }
    fclose(f);
}

/* Counts the data rows after the last "Date,Time" header, up to the first blank line after it. The
 * record width is 14 when the first row has a humidity (4th) column, else 10. */
static void scan_log(const char *path, int *total, int *width) {
    *total = 0;
    *width = 10;
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return;
    }
    char line[512];
    int in_data = 0;
    while (fgets(line, sizeof line, f) != NULL) {
        char *row = trim(line);
        if (strncmp(row, "Date,Time", 9) == 0 && (row[9] == ',' || row[9] == '\0')) {
            in_data = 1;
            *total = 0;
        } else if (*row == '\0') {
            in_data = 0;
        } else if (in_data) {
            char *third = strchr(row, ',');
            third = third != NULL ? strchr(third + 1, ',') : NULL;
            third = third != NULL ? strchr(third + 1, ',') : NULL;
            if (*total == 0) {
                *width = third != NULL && third[1] != '\0' ? 14 : 10;
            }
            (*total)++;
        }
    }
    fclose(f);
}

/* The program looks for the logger's disk at the filesystem root on Linux. */
static void copy_to_root(const char *src, const char *file) {
    char dst[PATH_MAX];
    snprintf(dst, sizeof dst, "/%s.csv", file);
    FILE *in = fopen(src, "rb");
    FILE *out = in != NULL ? fopen(dst, "wb") : NULL;
    if (out == NULL) {
        fprintf(stderr, "hidapi stand-in: cannot copy %s to %s\n", src, dst);
    } else {
        char buf[4096];
        size_t n;
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
            fwrite(buf, 1, n, out);
        }
        fclose(out);
    }
    if (in != NULL) {
        fclose(in);
    }
}

static unsigned short crc16(const unsigned char *p, size_t n) {
    unsigned short c = 0xFFFF;
    while (n--) {
        c ^= *p++;
        for (int i = 0; i < 8; i++) {
            c = (c & 1) ? (c >> 1) ^ 0xA001 : (c >> 1);
        }
    }
    return c;
}

static unsigned char bcd(int v) {
    return (unsigned char) ((v / 10 << 4) | v % 10);
}

static void put_time(unsigned char *p, const struct tm *t) {
    p[0] = bcd(t->tm_year - 100);
    p[1] = bcd(t->tm_mon + 1);
    p[2] = bcd(t->tm_mday);
    p[3] = bcd(t->tm_hour);
    p[4] = bcd(t->tm_min);
    p[5] = bcd(t->tm_sec);
}

/* Header AA <group> <length BE> 00 01 78 56 34 12 <cmd> 01; trailer CRC lo, CRC hi, 55. */
static void frame_begin(unsigned char *f, int group, int len, int cmd) {
    static const unsigned char fixed[] = {0x00, 0x01, 0x78, 0x56, 0x34, 0x12};
    f[0] = 0xAA;
    f[1] = group;
    f[2] = len >> 8;
    f[3] = len & 0xFF;
    memcpy(f + 4, fixed, sizeof fixed);
    f[10] = cmd;
    f[11] = 0x01;
}

static void frame_end(unsigned char *f, int len) {
    unsigned short c = crc16(f, len - 3);
    f[len - 3] = c & 0xFF;
    f[len - 2] = c >> 8;
    f[len - 1] = 0x55;
}

static void push_report(const unsigned char *report) {
    if (queue_count < MAX_REPORTS) {
        memcpy(queue[(queue_head + queue_count) % MAX_REPORTS], report, REPORT);
        queue_count++;
    }
}

/* Settings frame, laid out as DeviceInfoVo parses it: 190 bytes, padded to three reports. */
static void answer_settings(const char *dir, const struct logger *lg) {
    unsigned char f[3 * REPORT] = {0};
    frame_begin(f, 0x03, 190, 0x01);
    f[12] = lg->status == 3 && strcmp(stopped_dir, dir) == 0 ? 4 : lg->status;
    f[13] = lg->language;
    memcpy(f + 14, lg->model, strlen(lg->model));
    memcpy(f + 29, lg->serial, strlen(lg->serial));
    memcpy(f + 40, lg->version, strlen(lg->version));
    f[48] = lg->unit;
    f[49] = bcd(lg->interval / 60);
    f[50] = bcd(lg->interval % 60);
    f[51] = lg->period;
    f[52] = lg->report == 0 ? 2 : lg->report * 2 + 3;
    f[53] = lg->dst;
    f[54] = lg->utc_sign;
    f[55] = bcd(lg->utc_hour);
    f[56] = bcd(lg->utc_minute);
    put_time(f + 57, &lg->clock);
    f[63] = lg->clock.tm_wday;
    for (int i = 0; i < 6; i++) {
        memcpy(f + 64 + 4 * i, &lg->limit[i], 4);   /* little-endian float */
        f[89 + 3 * i] = bcd(lg->delay[i] / 60);
        f[90 + 3 * i] = bcd(lg->delay[i] % 60);
        f[106 + i] = lg->trigger[i];
    }
    f[112] = lg->rec_mode;
    f[113] = bcd(lg->start_delay / 60);
    f[114] = bcd(lg->start_delay % 60);
    f[115] = lg->start_mode;
    put_time(f + 116, &lg->start_time);
    memcpy(f + 123, lg->trip, strlen(lg->trip));
    frame_end(f, 190);
    for (int i = 0; i < 3; i++) {
        push_report(f + i * REPORT);
    }
}

/* Totals frame: record count, date order, record width, disk label and log file name. */
static void answer_totals(const char *dir, const struct logger *lg) {
    unsigned char f[REPORT] = {0};
    char csv[PATH_MAX + 32];
    int total, width;
    snprintf(csv, sizeof csv, "%s/%s.csv", dir, lg->file);
    scan_log(csv, &total, &width);
    copy_to_root(csv, lg->file);
    frame_begin(f, 0x01, 60, 0x02);
    f[12] = total & 0xFF;
    f[13] = total >> 8;
    f[14] = lg->date_order;
    f[15] = width;
    memcpy(f + 16, lg->disk, strlen(lg->disk));
    memcpy(f + 32, lg->file, strlen(lg->file));
    frame_end(f, 60);
    push_report(f);
}

int hid_init(void) {
    return 0;
}

int hid_exit(void) {
    return 0;   /* state survives: hid4java goes on using the device after shutdown() */
}

struct hid_device_info *hid_enumerate(unsigned short vendor_id, unsigned short product_id) {
    if ((vendor_id != 0 && vendor_id != device_info.vendor_id)
            || (product_id != 0 && product_id != device_info.product_id) || unplugged()) {
        return NULL;
    }
    return &device_info;
}

void hid_free_enumeration(struct hid_device_info *devs) {
    (void) devs;
}

hid_device *hid_open_path(const char *path) {
    if (strcmp(path, device_info.path) != 0 || unplugged()) {
        return NULL;
    }
    return calloc(1, sizeof(hid_device));
}

hid_device *hid_open(unsigned short vendor_id, unsigned short product_id, const wchar_t *serial_number) {
    (void) serial_number;
    return hid_enumerate(vendor_id, product_id) != NULL ? hid_open_path(device_info.path) : NULL;
}

void hid_close(hid_device *dev) {
    free(dev);
}

/* data[0] is the report ID. A frame start (AA) clears the queue and queues the reply. */
int hid_write(hid_device *dev, const unsigned char *data, size_t length) {
    (void) dev;
    const unsigned char *f = data + 1;
    if (length < 13 || f[0] != 0xAA) {
        return (int) length;   /* continuation of a split frame (only setDevice sends those) */
    }
    size_t len = (size_t) (f[2] << 8 | f[3]);
    if (len >= 4 && len <= length - 1 && crc16(f, len - 3) != (f[len - 3] | f[len - 2] << 8)) {
        fprintf(stderr, "hidapi stand-in: bad CRC in command %02X %02X\n", f[10], f[11]);
    }
    char buf[PATH_MAX];
    const char *dir = disk_dir(buf);
    struct logger lg;
    pthread_mutex_lock(&lock);
    queue_head = queue_count = 0;
    if (f[1] != 0x04) {   /* AA 04 is setDevice, which gets no answer */
        load_settings(dir, &lg);
        if (f[10] == 0x01 && f[11] == 0x01) {
            answer_settings(dir, &lg);
        } else if (f[10] == 0x02 && f[11] == 0x01) {
            answer_totals(dir, &lg);
        } else if (f[10] == 0x08 && lg.status == 3) {
            snprintf(stopped_dir, sizeof stopped_dir, "%s", dir);
        }
    }
    pthread_cond_broadcast(&arrived);
    pthread_mutex_unlock(&lock);
    return (int) length;
}

/* Takes one whole report. Waits up to milliseconds (a negative value means READ_CAP_MS), then 0. */
int hid_read_timeout(hid_device *dev, unsigned char *data, size_t length, int milliseconds) {
    (void) dev;
    if (milliseconds < 0) {
        milliseconds = READ_CAP_MS;
    }
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += milliseconds / 1000;
    until.tv_nsec += (long) (milliseconds % 1000) * 1000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    int n = 0;
    pthread_mutex_lock(&lock);
    while (queue_count == 0 && pthread_cond_timedwait(&arrived, &lock, &until) != ETIMEDOUT) {
    }
    if (queue_count > 0) {
        n = length < REPORT ? (int) length : REPORT;
        memcpy(data, queue[queue_head], n);
        queue_head = (queue_head + 1) % MAX_REPORTS;
        queue_count--;
    }
    pthread_mutex_unlock(&lock);
    return n;
}

int hid_read(hid_device *dev, unsigned char *data, size_t length) {
    return hid_read_timeout(dev, data, length, dev->nonblock ? 0 : -1);
}

int hid_set_nonblocking(hid_device *dev, int nonblock) {
    dev->nonblock = nonblock;
    return 0;
}

int hid_get_feature_report(hid_device *dev, unsigned char *data, size_t length) {
    (void) dev, (void) data, (void) length;
    return -1;
}

int hid_send_feature_report(hid_device *dev, const unsigned char *data, size_t length) {
    (void) dev, (void) data, (void) length;
    return -1;
}

static int copy_wstring(wchar_t *string, size_t maxlen, const wchar_t *value) {
    if (maxlen == 0) {
        return -1;
    }
    wcsncpy(string, value, maxlen);
    string[maxlen - 1] = L'\0';
    return 0;
}

int hid_get_manufacturer_string(hid_device *dev, wchar_t *string, size_t maxlen) {
    (void) dev;
    return copy_wstring(string, maxlen, device_info.manufacturer_string);
}

int hid_get_product_string(hid_device *dev, wchar_t *string, size_t maxlen) {
    (void) dev;
    return copy_wstring(string, maxlen, device_info.product_string);
}

int hid_get_serial_number_string(hid_device *dev, wchar_t *string, size_t maxlen) {
    (void) dev;
    return copy_wstring(string, maxlen, device_info.serial_number);
}

int hid_get_indexed_string(hid_device *dev, int string_index, wchar_t *string, size_t maxlen) {
    (void) dev, (void) string_index, (void) string, (void) maxlen;
    return -1;
}

const wchar_t *hid_error(hid_device *dev) {
    (void) dev;
    return NULL;
}
