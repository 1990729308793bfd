/*
 * Holds a user name and password pair, which IncidentsLoadTask passes along with its posted
 * request.
 */
package app.incidents;

public class Credentials {

    protected String user;
    protected String password;

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }
}
