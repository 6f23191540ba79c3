/*
 * Empty package-private class with no members or behavior.
 */
package ymst.android.sylalix.service;

class ServiceStub {
}
