/*
 * Maps one news item to a row of the NewsItem table through ActiveAndroid, with the server id in a
 * unique ItemId column. NewsProvider builds items from server JSON or from pushes. It merges a
 * fresh copy into a stored one through update and sets the read mark with setWasRead before
 * saving.
 */
package ru.zenrenix.taxophone.provider.news_provider.models;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.text.DateFormat;
import java.util.Date;

/**
 * One news item of a company, keyed by its server id. Saving an item whose id is stored already
 * replaces that row.
 */
@Table(name = "NewsItem")
public class NewsItem extends Model {

    /**
     * In SQLite, REPLACE deletes the conflicting row before inserting, so the row id changes on
     * such a save.
     */
    @Column(name = "ItemId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private long itemId;

    @Column(name = "VtmKey")
    private String vtmKey;

    @Column(name = "Header")
    private String header;

    @Column(name = "Body")
    private String body;

    @Column(name = "Date")
    private Date date;

    @Column(name = "WasRead")
    private boolean wasRead;

    /**
     * ActiveAndroid builds items read from the table through this no-argument constructor.
     */
    public NewsItem() {
        super();
    }

    public NewsItem(long itemId, String vtmKey, String header, String body, Date date, boolean wasRead) {
        this.itemId = itemId;
        this.vtmKey = vtmKey;
        this.header = header;
        this.body = body;
        this.date = date;
        this.wasRead = wasRead;
    }

    /** Takes the texts, date and read mark of another copy of this item. */
    public void update(NewsItem other) {
        // itemId is not copied, so callers pass a copy that has the same id.
        vtmKey = other.vtmKey;
        header = other.header;
        body = other.body;
        date = other.date;
        wasRead = other.wasRead;
    }

    /**
     * Boxes the primitive id into a Long.
     */
    public Long getItemId() {
        return itemId;
    }

    public String getVtmKey() {
        return vtmKey;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    /** The date in the language of the context's configuration. */
    public String getDisplayDate(Context context) {
        // Medium date style and short time style; date must not be null.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                context.getResources().getConfiguration().locale).format(date);
    }

    public boolean isWasRead() {
        return wasRead;
    }

    public void setWasRead(boolean wasRead) {
        this.wasRead = wasRead;
    }
}
