// Stand-in for the Daum Ad@m SDK's ad-info holder (obfuscated net.daum.adam.publisher.a), which
// can't be had here: a(gender), b(birth).
package net.daum.adam.publisher;

public class a {
    private String gender;
    private String birth;

    public void a(String gender) {
        this.gender = gender;
    }

    public void b(String birth) {
        this.birth = birth;
    }
}
