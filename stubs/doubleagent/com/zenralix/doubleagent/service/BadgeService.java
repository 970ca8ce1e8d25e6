package com.zenralix.doubleagent.service;

/** SKELETON */
public class BadgeService {
}
