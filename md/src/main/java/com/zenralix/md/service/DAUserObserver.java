package com.zenralix.md.service;

import com.zenralix.doubleagent.service.PackageManagerService;

public class DAUserObserver {

    /**
     * Adapter handed to the package service. Each callback is forwarded unchanged to the
     * DAUserObserver that created it.
     */
    static class UserObserverStub extends PackageManagerService.UserObserverBase {
        final DAUserObserver observer;

        UserObserverStub(DAUserObserver observer) {
            this.observer = observer;
        }

        @Override
        public void notifyUserAdded(int userId) {
            this.observer.onUserAdded(userId);
        }

        @Override
        public void notifyUserRemoved(int userId) {
            this.observer.onUserRemoved(userId);
        }
    }

    private UserObserverStub transport;

    public DAUserObserver() {
        // One transport per observer, so register and unregister pass the service the same object.
        this.transport = new UserObserverStub(this);
    }

    /**
     * Default callbacks do nothing; subclasses override only the events they need.
     */
    public void onUserAdded(int userId) {}

    public void onUserRemoved(int userId) {}

    public PackageManagerService.IUserObserver getTransport() {
        return this.transport;
    }
}
