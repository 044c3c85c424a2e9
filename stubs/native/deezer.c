/*
 * Stand-in for the native decoder library "deezer" that RealPlayerImpl loads, which cannot be had
 * here. It reads the buffer file that StreamingBufferManager writes: the header that
 * EncryptedHeaderGenerator makes (prefix 0A 0B 0C, a size byte, the encrypted part), then the
 * stream, 16 bytes a millisecond. It cannot decode the stream: for each millisecond of stream it
 * hands RealPlayerImpl.onDataReceived one millisecond of 44.1 kHz 16-bit stereo PCM made from
 * those bytes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PLAYERS 4
#define STREAM_BYTES_PER_MS 16
#define FRAME_BYTES 4
#define SAMPLE_RATE 44100
/* stream bytes read per mode unit: 100 ms */
#define CHUNK_BYTES (100 * STREAM_BYTES_PER_MS)

typedef struct {
	int used;
	jobject player;
	char *path;
	jlong trackLength;
	jlong readOffset; /* stream bytes handed out, after the header */
	int started;
} Slot;

static Slot slots[MAX_PLAYERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Slot *find(JNIEnv *env, jobject player) {
	for (int i = 0; i < MAX_PLAYERS; i++) {
		if (slots[i].used && (*env)->IsSameObject(env, slots[i].player, player)) {
			return &slots[i];
		}
	}
	return NULL;
}

/* Length of the header at the start of the file: 0 while not written yet, -1 if not a header. */
static long headerLength(FILE *file) {
	unsigned char prefix[4];
	if (fread(prefix, 1, 4, file) < 4) {
		return 0;
	}
	if (prefix[0] != 0x0A || prefix[1] != 0x0B || prefix[2] != 0x0C || prefix[3] < 10) {
		return -1;
	}
	return 4 + prefix[3] - 10;
}

static long fileSize(FILE *file) {
	fseek(file, 0, SEEK_END);
	return ftell(file);
}

JNIEXPORT jint JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cCreate(JNIEnv *env, jobject self, jobject writer) {
	jint id = -2;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_PLAYERS; i++) {
		if (!slots[i].used) {
			memset(&slots[i], 0, sizeof(Slot));
			slots[i].used = 1;
			slots[i].player = (*env)->NewGlobalRef(env, writer);
			id = i;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT jint JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cStart(JNIEnv *env, jobject self, jstring path,
		jlong trackLength, jbyteArray digest, jobject writer) {
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	jint result = -1;
	pthread_mutex_lock(&lock);
	Slot *slot = find(env, writer);
	if (slot != NULL) {
		free(slot->path);
		slot->path = strdup(chars);
		slot->trackLength = trackLength;
		slot->readOffset = 0;
		slot->started = 1;
		result = 0;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	return result;
}

JNIEXPORT jint JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cGetAudio(JNIEnv *env, jobject self, jobject reader,
		jlong position, jint mode) {
	unsigned char *stream = NULL;
	long count = 0, from = 0;
	jint result = 0;

	pthread_mutex_lock(&lock);
	Slot *slot = find(env, reader);
	FILE *file = slot != NULL && slot->started ? fopen(slot->path, "rb") : NULL;
	if (file == NULL) {
		result = slot != NULL && slot->started ? 0 : -1;
	} else {
		long header = headerLength(file);
		if (header < 0) {
			result = -2;
		} else if (header > 0) {
			long buffered = fileSize(file) - header;
			long total = (long) slot->trackLength - header;
			if (slot->readOffset >= total) {
				result = -1;
			} else if (buffered > slot->readOffset) {
				from = slot->readOffset;
				count = buffered < total ? buffered - from : total - from;
				long max = (long) (mode > 0 ? mode : 1) * CHUNK_BYTES;
				if (count > max) {
					count = max;
				}
				stream = malloc(count);
				fseek(file, header + from, SEEK_SET);
				count = (long) fread(stream, 1, count, file);
				slot->readOffset = from + count;
				result = count > 0 ? (jint) count : 0;
			}
		}
		fclose(file);
	}
	pthread_mutex_unlock(&lock);

	if (result > 0) {
		/* frames for the stream bytes [from, from + count), without drift between chunks */
		long long firstFrame = (long long) from * SAMPLE_RATE / (1000 * STREAM_BYTES_PER_MS);
		long long endFrame = (long long) (from + count) * SAMPLE_RATE / (1000 * STREAM_BYTES_PER_MS);
		jsize length = (jsize) ((endFrame - firstFrame) * FRAME_BYTES);
		jbyteArray pcm = (*env)->NewByteArray(env, length);
		jbyte *samples = (*env)->GetByteArrayElements(env, pcm, NULL);
		for (long long frame = 0; frame < endFrame - firstFrame; frame++) {
			long index = (long) (frame * count / (endFrame - firstFrame));
			jbyte value = (jbyte) (stream[index] - 128);
			for (int channel = 0; channel < 2; channel++) {
				samples[frame * FRAME_BYTES + channel * 2] = 0;
				samples[frame * FRAME_BYTES + channel * 2 + 1] = value;
			}
		}
		(*env)->ReleaseByteArrayElements(env, pcm, samples, 0);
		jclass type = (*env)->GetObjectClass(env, reader);
		jmethodID onDataReceived = (*env)->GetMethodID(env, type, "onDataReceived", "([BIIJ)V");
		(*env)->CallVoidMethod(env, reader, onDataReceived, pcm, 0, length, position);
		(*env)->DeleteLocalRef(env, pcm);
	}
	free(stream);
	return result;
}

JNIEXPORT jlong JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cSeek(JNIEnv *env, jobject self, jobject player,
		jlong time) {
	jlong reached = -1;
	pthread_mutex_lock(&lock);
	Slot *slot = find(env, player);
	FILE *file = slot != NULL && slot->started ? fopen(slot->path, "rb") : NULL;
	if (file != NULL) {
		long header = headerLength(file);
		if (header > 0) {
			long buffered = fileSize(file) - header;
			reached = time < 0 ? 0 : time;
			if (reached > buffered) {
				reached = buffered;
			}
			reached -= reached % STREAM_BYTES_PER_MS;
			slot->readOffset = reached;
		}
		fclose(file);
	}
	pthread_mutex_unlock(&lock);
	return reached;
}

JNIEXPORT void JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cStop(JNIEnv *env, jobject self, jobject reader) {
	pthread_mutex_lock(&lock);
	Slot *slot = find(env, reader);
	if (slot != NULL) {
		slot->started = 0;
		slot->readOffset = 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cRelease(JNIEnv *env, jobject self, jobject reader) {
	pthread_mutex_lock(&lock);
	Slot *slot = find(env, reader);
	if (slot != NULL) {
		(*env)->DeleteGlobalRef(env, slot->player);
		free(slot->path);
		memset(slot, 0, sizeof(Slot));
	}
	pthread_mutex_unlock(&lock);
}
