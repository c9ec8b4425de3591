/*
 * Stand-in for the report platform: the report page. It keeps the forms it was asked to show and
 * the tips it showed, to be read.
 */
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;

public class ReportView {

    private final FormShowParameter formShowParameter;

    private final Map<String, Control> controls;

    private final DataModel model = new DataModel();

    private final Map<String, String> pageCache = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> tips = new ArrayList<>();

    public ReportView(FormShowParameter formShowParameter, Map<String, Control> controls) {
        this.formShowParameter = formShowParameter;
        this.controls = controls;
    }

    public String getFormId() {
        return formShowParameter.getFormId();
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public DataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T)controls.get(key);
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public void showTipNotification(String message) {
        tips.add(message);
    }

    public List<String> getTips() {
        return tips;
    }

    /**
     * The stand-in draws nothing; the model already holds what the control shows.
     */
    public void updateView(String key) {
    }
}
