/*
 * Lets callers hear about app badge counts. A BadgeObserver creates, at construction, a stub
 * subclassing the service's badge observer base; the service calls notifyBadgerPackage on the
 * stub, which forwards package, class and count to the observer's overridable reportBadgerPackage.
 * Registering and unregistering both pass that single stub from getTransport. The manager is
 * created only within this package, around an OtherObserverService.
 */
package com.zenralix.md.service;

import com.zenralix.doubleagent.service.OtherObserverService;

public class DAOtherObserverManager {

    private OtherObserverService service;

    DAOtherObserverManager(OtherObserverService service) {
        this.service = service;
    }

    public static class BadgeObserver {
        static class BadgeObserverStub extends OtherObserverService.BadgeObserverBase {

            final  BadgeObserver observer;

            BadgeObserverStub(BadgeObserver observer) {
                this.observer = observer;
            }

            @Override
            public void notifyBadgerPackage(String packageName, String cls, int badgeCount) {
                this.observer.reportBadgerPackage(packageName,cls,badgeCount);
            }
        }

        private BadgeObserverStub transport;

        public BadgeObserver() {
            this.transport = new BadgeObserverStub(this);
        }

        /**
         * Override to receive badge updates; the default ignores them.
         */
        public void reportBadgerPackage(String packageName, String className, int badgeCount) {}

        public OtherObserverService.IBadgeObserver getTransport(){
            return this.transport;
        }
    }

    public void registerBadgerObserver(BadgeObserver badgeObserver) {
        this.service.registerBadgerObserver(badgeObserver.getTransport());
    }

    /**
     * Passes the same stub that registration used, since getTransport always returns the one built
     * in the constructor.
     */
    public void unregisterBadgerObserver(BadgeObserver badgeObserver) {
        this.service.unregisterBadgerObserver(badgeObserver.getTransport());
    }
}
