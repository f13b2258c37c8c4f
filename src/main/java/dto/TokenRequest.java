/*
 * Plain holder of the four credentials for the token call, each a string that starts null and is
 * read and written only through its getter and setter, with no checks.
 */
package dto;

/**
 * Credentials sent to obtain the access token.
 */
public class TokenRequest {
    private String username;
    private String password;
    /**
     * The underscore carries into the accessor names getClient_id and getClient_secret, so
     * anything that matches bean properties sees client_id and client_secret as written.
     */
    private String client_id;
    private String client_secret;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getClient_id() { return client_id; }
    public void setClient_id(String client_id) { this.client_id = client_id; }
    public String getClient_secret() { return client_secret; }
    public void setClient_secret(String client_secret) { this.client_secret = client_secret; }
}
