/*
 * Place row: ContentQuery copies public fields to same-named columns, id to _id.
 */
package net.lanranor.database.model.ralf;

public class RawPlace {
    public long id;
    public String name;
}
