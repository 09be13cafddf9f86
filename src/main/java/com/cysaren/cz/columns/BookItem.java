/*
 * Book list entry; selectBook fills each field from one reply row.
 */
package com.cysaren.cz.columns;

public final class BookItem {
    public String author;
    public String cover;
    public String description;
    public String name;
    public int bookId;
    public int status;
    public String updateTime;
}
