package com.zenralix.doubleagent.service;

/**
 * Stand-in for the engine's BadgeService: md only builds a manager that holds it, and calls nothing on it.
 */
public class BadgeService {
}
