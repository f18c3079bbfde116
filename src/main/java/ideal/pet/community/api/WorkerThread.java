/*
 * Abstract Thread holding a typed payload plus an optional string key and int code, which callers
 * can read back to tell tasks apart.
 */
package ideal.pet.community.api;

/**
 * 工作线程，支持设置额外的key值和code来区分，以及支持泛型
 */
public abstract class WorkerThread<P> extends Thread {

    P data;
    /**
     * key stays empty and code stays 0 when a constructor omits them. Only code can change later,
     * through setCode.
     */
    String key = "";
    int code = 0;

    public WorkerThread() {
    }

    public WorkerThread(P data) {
        this.data = data;
    }

    public WorkerThread(P data, String key) {
        this.data = data;
        this.key = key;
    }

    public WorkerThread(P data, int code) {
        this.code = code;
        this.data = data;
    }

    public WorkerThread(P data, String key, int code) {
        this.code = code;
        this.data = data;
        this.key = key;
    }



    public P getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }
}
