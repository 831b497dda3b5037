package com.aldelin.fakecallsms;

/**
 * One saved fake call, a row of MySQLiteHelper's "call" table. The id stays null until the row is
 * read back, since the table assigns it.
 */
public class CallItem {

    private Integer id;
    private String name;
    private String number;
    private String image;
    private int type;

    public CallItem(String name, String number, String image, Integer id) {
        this.name = name;
        this.number = number;
        this.image = image;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
