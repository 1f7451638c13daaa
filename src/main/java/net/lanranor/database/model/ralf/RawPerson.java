/*
 * Person row, also carried in UserResponse; getters expose id, email and name, while ContentQuery
 * stores every public field.
 */
package net.lanranor.database.model.ralf;

public class RawPerson {
    public long id;
    public String name;
    public String email;
    public String company_name;
    public String job_title;
    public String credential_id;
    public String photo;
    public String team;

    public long getId() { return id; }
    public String getEmail() { return email; }
    public String getName() { return name; }
}
