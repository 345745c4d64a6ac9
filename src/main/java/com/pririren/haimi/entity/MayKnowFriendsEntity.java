package com.pririren.haimi.entity;

/** 可能认识的人: the same fields as a user found by search. */
public class MayKnowFriendsEntity extends MyFriendsEntity {
}
