package com.zenralix.doubleagent.service;

/**
 * Stand-in for the engine's ThemeService: md only builds a manager that holds it, and calls nothing on it.
 */
public class ThemeService {
}
