/*
 * Category row: ContentQuery copies public fields to same-named columns, id to _id.
 */
package net.lanranor.database.model.ralf;

public class RawCategory {
    public long id;
    public String name;
    public String color;
}
