// Stand-in for the school district's web service (stubs/server): an error a method reports to
// the app, sent as <RT_ERROR ERROR_MESSAGE="..."> in place of the method's reply.
package stubserver;

final class Fail extends Exception {

    Fail(String message) {
        super(message);
    }
}
