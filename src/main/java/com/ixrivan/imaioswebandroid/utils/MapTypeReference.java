package com.ixrivan.imaioswebandroid.utils;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

// Carries the generic map type for Jackson deserialization
class MapTypeReference extends TypeReference<HashMap<String, Object>> {}
