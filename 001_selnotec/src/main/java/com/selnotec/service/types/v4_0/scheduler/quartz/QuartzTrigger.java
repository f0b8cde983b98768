package com.selnotec.service.types.v4_0.scheduler.quartz;

import com.selnotec.service.api.jaxb.adapter.XsdBoolean2BooleanAdapter;
import com.selnotec.service.api.jaxb.adapter.XsdDateTime2CalendarAdapter;
import com.selnotec.service.api.jaxb.adapter.XsdInt2IntegerAdapter;
import com.selnotec.service.types.v4_0.scheduler.ExecHealthIndicator;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for QuartzTrigger complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QuartzTrigger", propOrder = {
    "name",
    "group",
    "state",
    "jobName",
    "jobGroup",
    "calendar",
    "description",
    "priority",
    "misfireInstruction",
    "startTime",
    "endTime",
    "previousFireTime",
    "nextFireTime",
    "finalFireTime",
    "jobDataMap",
    "volatility",
    "execHealthIndicator"
})
@XmlSeeAlso({
    // Listing the subtypes makes them known to any context that binds QuartzTrigger. A field typed
    // QuartzTrigger can then carry a cron, simple or other subtype through xsi:type. A new trigger
    // subtype must be added here or it cannot be unmarshalled through this type.
    QuartzSimpleTrigger.class,
    QuartzDateIntervalTrigger.class,
    QuartzNthIncludedDayTrigger.class,
    QuartzDailyTimeIntervalTrigger.class,
    QuartzCalendarIntervalTrigger.class,
    QuartzCronTrigger.class
})
public class QuartzTrigger
{

    // Fields marked required are required by the schema only. JAXB marshals a null here without
    // complaint unless a schema is set for validation, so callers must fill them.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected QuartzTriggerGroup group;
    @XmlElement(required = true)
    protected QuartzTriggerState state;
    @XmlElement(required = true)
    protected String jobName;
    @XmlElement(required = true)
    protected QuartzJobGroup jobGroup;
    // calendar and description are optional. A null value leaves the element out of the XML.
    protected QuartzCalendar calendar;
    protected String description;
    // The adapter converts between the XML text and Integer, and the schema type is xsd:int. A
    // null field means the value is absent, which is distinct from 0.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(XsdInt2IntegerAdapter.class)
    @XmlSchemaType(name = "int")
    protected Integer priority;
    // Stored as an Integer and passed through unchanged. Its meaning depends on the trigger type,
    // and nothing in this class checks its range.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(XsdInt2IntegerAdapter.class)
    @XmlSchemaType(name = "int")
    protected Integer misfireInstruction;
    // The five time fields all go through XsdDateTime2CalendarAdapter as xsd:dateTime. Null means
    // the time is not set, for example a trigger with no end time or one that will not fire again.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(XsdDateTime2CalendarAdapter.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar startTime;
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(XsdDateTime2CalendarAdapter.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar endTime;
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(XsdDateTime2CalendarAdapter.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar previousFireTime;
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(XsdDateTime2CalendarAdapter.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar nextFireTime;
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(XsdDateTime2CalendarAdapter.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar finalFireTime;
    // Required by the schema, so callers should set an object even when the map has no entries.
    @XmlElement(required = true)
    protected QuartzJobDataMap jobDataMap;
    // The adapter maps the XML boolean text to Boolean. Null means absent, which is distinct from
    // false.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(XsdBoolean2BooleanAdapter.class)
    @XmlSchemaType(name = "boolean")
    protected Boolean volatility;
    protected ExecHealthIndicator execHealthIndicator;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the group property.
     *
     * @return possible object is {@link QuartzTriggerGroup }
     */
    public QuartzTriggerGroup getGroup() {
        return group;
    }

    /**
     * Sets the value of the group property.
     *
     * @param value allowed object is {@link QuartzTriggerGroup }
     */
    public void setGroup(QuartzTriggerGroup value) {
        this.group = value;
    }

    /**
     * Gets the value of the state property.
     *
     * @return possible object is {@link QuartzTriggerState }
     */
    public QuartzTriggerState getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     *
     * @param value allowed object is {@link QuartzTriggerState }
     */
    public void setState(QuartzTriggerState value) {
        this.state = value;
    }

    /**
     * Gets the value of the jobName property.
     *
     * @return possible object is {@link String }
     */
    public String getJobName() {
        return jobName;
    }

    /**
     * Sets the value of the jobName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setJobName(String value) {
        this.jobName = value;
    }

    /**
     * Gets the value of the jobGroup property.
     *
     * @return possible object is {@link QuartzJobGroup }
     */
    public QuartzJobGroup getJobGroup() {
        return jobGroup;
    }

    /**
     * Sets the value of the jobGroup property.
     *
     * @param value allowed object is {@link QuartzJobGroup }
     */
    public void setJobGroup(QuartzJobGroup value) {
        this.jobGroup = value;
    }

    /**
     * Gets the value of the calendar property.
     *
     * @return possible object is {@link QuartzCalendar }
     */
    public QuartzCalendar getCalendar() {
        return calendar;
    }

    /**
     * Sets the value of the calendar property.
     *
     * @param value allowed object is {@link QuartzCalendar }
     */
    public void setCalendar(QuartzCalendar value) {
        this.calendar = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the priority property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * Sets the value of the priority property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setPriority(Integer value) {
        this.priority = value;
    }

    /**
     * Gets the value of the misfireInstruction property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getMisfireInstruction() {
        return misfireInstruction;
    }

    /**
     * Sets the value of the misfireInstruction property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setMisfireInstruction(Integer value) {
        this.misfireInstruction = value;
    }

    /**
     * Gets the value of the startTime property.
     *
     * @return possible object is {@link Calendar }
     */
    public Calendar getStartTime() {
        // Returns the stored Calendar itself, not a copy. Changing it changes this trigger.
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     *
     * @param value allowed object is {@link Calendar }
     */
    public void setStartTime(Calendar value) {
        // Stores the caller's Calendar by reference. Later changes the caller makes to it show up
        // here.
        this.startTime = value;
    }

    /**
     * Gets the value of the endTime property.
     *
     * @return possible object is {@link Calendar }
     */
    public Calendar getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     *
     * @param value allowed object is {@link Calendar }
     */
    public void setEndTime(Calendar value) {
        this.endTime = value;
    }

    /**
     * Gets the value of the previousFireTime property.
     *
     * @return possible object is {@link Calendar }
     */
    public Calendar getPreviousFireTime() {
        return previousFireTime;
    }

    /**
     * Sets the value of the previousFireTime property.
     *
     * @param value allowed object is {@link Calendar }
     */
    public void setPreviousFireTime(Calendar value) {
        this.previousFireTime = value;
    }

    /**
     * Gets the value of the nextFireTime property.
     *
     * @return possible object is {@link Calendar }
     */
    public Calendar getNextFireTime() {
        return nextFireTime;
    }

    /**
     * Sets the value of the nextFireTime property.
     *
     * @param value allowed object is {@link Calendar }
     */
    public void setNextFireTime(Calendar value) {
        this.nextFireTime = value;
    }

    /**
     * Gets the value of the finalFireTime property.
     *
     * @return possible object is {@link Calendar }
     */
    public Calendar getFinalFireTime() {
        return finalFireTime;
    }

    /**
     * Sets the value of the finalFireTime property.
     *
     * @param value allowed object is {@link Calendar }
     */
    public void setFinalFireTime(Calendar value) {
        this.finalFireTime = value;
    }

    /**
     * Gets the value of the jobDataMap property.
     *
     * @return possible object is {@link QuartzJobDataMap }
     */
    public QuartzJobDataMap getJobDataMap() {
        return jobDataMap;
    }

    /**
     * Sets the value of the jobDataMap property.
     *
     * @param value allowed object is {@link QuartzJobDataMap }
     */
    public void setJobDataMap(QuartzJobDataMap value) {
        this.jobDataMap = value;
    }

    /**
     * Gets the value of the volatility property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isVolatility() {
        // isVolatility and getVolatility both read the same field. With FIELD access JAXB uses
        // neither, and they exist only for Java callers.
        return volatility;
    }

    /**
     * Sets the value of the volatility property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setVolatility(Boolean value) {
        this.volatility = value;
    }

    /**
     * Gets the value of the execHealthIndicator property.
     *
     * @return possible object is {@link ExecHealthIndicator }
     */
    public ExecHealthIndicator getExecHealthIndicator() {
        return execHealthIndicator;
    }

    /**
     * Sets the value of the execHealthIndicator property.
     *
     * @param value allowed object is {@link ExecHealthIndicator }
     */
    public void setExecHealthIndicator(ExecHealthIndicator value) {
        this.execHealthIndicator = value;
    }

    // A get-style duplicate of isVolatility for callers that expect bean getters. It must keep
    // returning the same field.
    public Boolean getVolatility() {
        return volatility;
    }

    // Every with method calls the matching setter and returns this, so a trigger can be built in
    // one chained expression. Subtypes inherit these with the return type QuartzTrigger.
    public QuartzTrigger withName(String value) {
        setName(value);
        return this;
    }

    public QuartzTrigger withGroup(QuartzTriggerGroup value) {
        setGroup(value);
        return this;
    }

    public QuartzTrigger withState(QuartzTriggerState value) {
        setState(value);
        return this;
    }

    public QuartzTrigger withJobName(String value) {
        setJobName(value);
        return this;
    }

    public QuartzTrigger withJobGroup(QuartzJobGroup value) {
        setJobGroup(value);
        return this;
    }

    public QuartzTrigger withCalendar(QuartzCalendar value) {
        setCalendar(value);
        return this;
    }

    public QuartzTrigger withDescription(String value) {
        setDescription(value);
        return this;
    }

    public QuartzTrigger withPriority(Integer value) {
        setPriority(value);
        return this;
    }

    public QuartzTrigger withMisfireInstruction(Integer value) {
        setMisfireInstruction(value);
        return this;
    }

    public QuartzTrigger withStartTime(Calendar value) {
        setStartTime(value);
        return this;
    }

    public QuartzTrigger withEndTime(Calendar value) {
        setEndTime(value);
        return this;
    }

    public QuartzTrigger withPreviousFireTime(Calendar value) {
        setPreviousFireTime(value);
        return this;
    }

    public QuartzTrigger withNextFireTime(Calendar value) {
        setNextFireTime(value);
        return this;
    }

    public QuartzTrigger withFinalFireTime(Calendar value) {
        setFinalFireTime(value);
        return this;
    }

    public QuartzTrigger withJobDataMap(QuartzJobDataMap value) {
        setJobDataMap(value);
        return this;
    }

    public QuartzTrigger withVolatility(Boolean value) {
        setVolatility(value);
        return this;
    }

    public QuartzTrigger withExecHealthIndicator(ExecHealthIndicator value) {
        setExecHealthIndicator(value);
        return this;
    }
}
