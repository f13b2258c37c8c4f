/*
 * Holds one parameter entry with plain getters and setters and no checks; paramid and hashflag are
 * ints that read 0 when never set, while isactive stays null until set.
 */
package model;

/**
 * One entry of a rule's parameter list: paramid and up to three values (package name, hash, ...).
 */
public class AddParam {
    private int paramid;
    private String addpar1;
    private String addpar2;
    private String addpar3;
    /**
     * Boxed, so an entry may carry no active flag at all; unboxing a null getIsactive result into
     * a boolean throws NullPointerException.
     */
    private Boolean isactive;
    private int hashflag;

    public int getParamid() { return paramid; }
    public void setParamid(int paramid) { this.paramid = paramid; }
    public String getAddpar1() { return addpar1; }
    public void setAddpar1(String addpar1) { this.addpar1 = addpar1; }
    public String getAddpar2() { return addpar2; }
    public void setAddpar2(String addpar2) { this.addpar2 = addpar2; }
    public String getAddpar3() { return addpar3; }
    public void setAddpar3(String addpar3) { this.addpar3 = addpar3; }
    public Boolean getIsactive() { return isactive; }
    public void setIsactive(Boolean isactive) { this.isactive = isactive; }
    public int getHashflag() { return hashflag; }
    public void setHashflag(int hashflag) { this.hashflag = hashflag; }
}
