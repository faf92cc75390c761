package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.dao.page.IPage;

import java.util.List;

/** A caller's page. */
public class EoPage<T> implements IPage<T> {
    private long total, size, current;
    private List<T> records;

    public EoPage(long current, long size) {
        this.current = current;
        this.size = size;
    }

    public long getTotal() { return total; }
    public IPage<T> setTotal(long total) { this.total = total; return this; }
    public IPage<T> setSize(long size) { this.size = size; return this; }
    public long getSize() { return size; }
    public IPage<T> setCurrent(long current) { this.current = current; return this; }
    public long getCurrent() { return current; }
    public IPage<T> setRecords(List<T> records) { this.records = records; return this; }
    public List<T> getRecords() { return records; }
}
