package com.branevia.ipbroadcastitc.beans;

import java.io.Serializable;

/**
 * Describe:实体类基类
 */

public abstract class BaseModel implements Serializable{
}
